package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import androidx.annotation.NonNull;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * Adapter that repeats its items without end: with two or more items it reports a very large
 * count and position p shows item p modulo the item count, so scrolling past the last item goes
 * on with the first. convert gets the item index.
 */
public abstract class CommonLoopAdapter<T> extends CommonAdapter<T> {

    public CommonLoopAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public int getItemCount() {
        // With one item the list doesn't loop; with none the count is 0, onBindViewHolder is never
        // called, and the modulo below never divides by zero.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // E.g. 3 items: position 7 shows item 1.
        int index = position % items.size();
        convert(holder, items.get(index), index);
    }
}
