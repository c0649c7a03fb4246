/*
 * Shows rows of several kinds in a header/footer adapter. An item's view type is the index of the
 * first added delegate whose isForViewType accepts it. That same index later picks the row layout
 * and the delegate that binds the row. Because view types are list indices, reordering or removing
 * delegates after rows exist would bind rows with the wrong delegate.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Header adapter whose rows come in several types: each item goes to the first added delegate
 * that takes it, which gives the row layout and binds the row.
 */
public class MultiItemHeaderFooterAdapter<T> extends CommonHeaderFooterAdapter<T> {

    protected List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public MultiItemHeaderFooterAdapter(EasyActivity activity, List<T> data) {
        // No fixed layout id is given, since getLayoutId asks the delegate of each view type. A
        // null data list leaves items as the parent set it.
        super(activity, 0);
        if (data != null) {
            this.items = data;
        }
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    protected int getDataViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for the item at position " + position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return delegates.get(viewType).getItemViewLayoutId();
    }

    @Override
    public void convert(ViewHolder holder, T item, int position) {
        int viewType = holder.getItemViewType();
        if (viewType >= 0 && viewType < delegates.size()) {
            delegates.get(viewType).convert(holder, item, position);
        }
    }
}
