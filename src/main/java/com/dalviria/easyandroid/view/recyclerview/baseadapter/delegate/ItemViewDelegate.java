package com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * One row type of a MultiItemHeaderFooterAdapter: its layout, which items it takes, and how a row
 * is bound.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    /**
     * true when this delegate takes the item at position.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
