/*
 * Gives each header a view type of its own, which onCreateViewHolder maps back to that header's
 * view, so headers never go through convert. The item count is the header count plus the list
 * size, and every data position is shifted by the header count before it reaches getItem. When
 * attached to a grid, it sets a span lookup; in a staggered grid, each header's params get marked
 * full span as it attaches.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonAdapter with header views above the items. Adapter positions count the headers first;
 * convert gets the adapter position, getItem takes the index in the item list. Headers span the
 * full width in grid layouts, and a header without layout params the list's width.
 */
public abstract class CommonHeaderFooterAdapter<T> extends CommonAdapter<T> {

    /**
     * Header i gets view type 100000 + i. Data view types must stay below this value, or a type
     * inside the header range would be taken for a header.
     */
    private static final int TYPE_HEADER = 100000;

    protected List<View> headerViews = new ArrayList<>();

    public CommonHeaderFooterAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    /**
     * Headers fill positions 0 through count - 1.
     */
    protected boolean isHeader(int position) {
        return position < headerViews.size();
    }

    /**
     * View type of a data row; 0 for the single row layout.
     */
    protected int getDataViewType(T item, int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Example with two headers: position 1 gets type 100001, and position 3 calls
            // getDataViewType with the item at index 1 but passes adapter position 3.
            return TYPE_HEADER + position;
        }
        return getDataViewType(getItem(position - headerViews.size()), position);
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType - TYPE_HEADER < headerViews.size()) {
            View header = headerViews.get(viewType - TYPE_HEADER);
            // A view can have only one parent, and RecyclerView throws when it adds a header that
            // is still attached elsewhere.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            if (header.getLayoutParams() == null) {
                // A header inflated without a parent spans the list's width.
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(header);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (isHeader(position)) {
            // Headers are left as their owner set them.
            return;
        }
        convert(holder, getItem(position - headerViews.size()), position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only the layout manager present at attach time is checked, so it must be set before this
        // adapter; the new lookup replaces any lookup it already had.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each data row takes one span, so data rows keep the grid's columns.
                    return isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // A staggered grid has no span lookup, so full span is set on the header's own layout
        // params each time it attaches.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isHeader(holder.getLayoutPosition())) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
