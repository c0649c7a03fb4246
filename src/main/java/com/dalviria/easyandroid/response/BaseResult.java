/*
 * Carries a numeric result code and a message.
 */
package com.dalviria.easyandroid.response;

public class BaseResult {

    public int code;
    public String message;


    public BaseResult(int code, String msg) {
        this.code = code;
        this.message = msg;
    }
}
