/*
 * Adds a list of items and an untyped extra data object to the code and message.
 */
package com.dalviria.easyandroid.response;

import java.util.List;

public class ListResult<T> extends BaseResult {
    public List<T> items;
    public Object data;

    public ListResult(int code, String msg, List<T> items, Object data) {
        super(code, msg);
        this.items = items;
        this.data = data;
    }
}
