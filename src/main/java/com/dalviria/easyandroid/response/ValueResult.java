/*
 * Adds one typed value and an untyped extra data object to the code and message.
 */
package com.dalviria.easyandroid.response;

public class ValueResult<T> extends BaseResult {
    public T value;
    public Object data;

    public ValueResult(int code, String msg, T value, Object data) {
        super(code, msg);
        this.value = value;
        this.data = data;
    }
}
