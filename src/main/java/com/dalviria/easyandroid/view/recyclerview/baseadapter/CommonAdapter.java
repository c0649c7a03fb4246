package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with one row layout. Subclasses bind a row in
 * convert. It also keeps the page of a paged list (see handleResult).
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected EasyActivity activity;
    protected int layoutId;
    /**
     * Replaced, not refilled, by setItems. getItems hands out this live list, so a caller who
     * changes it must notify the adapter itself.
     */
    protected List<T> items = new ArrayList<>();
    /** last page applied, 0 before the first */
    protected int page = 0;
    /**
     * Default page size; only read through getPageSize here.
     */
    protected int pageSize = 20;

    public CommonAdapter(EasyActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /**
     * Binds one row. item is null for a position without data.
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem gives null past the end of the list, which convert must accept.
        convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected int getLayoutId(int viewType) {
        return layoutId;
    }

    /**
     * The list held, never null.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * The item at index of the list, or null when index is out of range.
     */
    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Replaces the list; null empties it.
     */
    public void setItems(List<? extends T> list) {
        // The given list is copied, so later changes to it don't reach the adapter.
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with at most maxCount of the given items.
     */
    public void setItems(List<? extends T> list, int maxCount) {
        items = new ArrayList<>();
        // A maxCount of 0 or less, or a null list, leaves the list empty. With 30 items and
        // maxCount 10, the first 10 are kept.
        for (int i = 0; list != null && i < list.size() && i < maxCount; i++) {
            items.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    public void addItems(List<? extends T> list) {
        // A null or empty list changes nothing and sends no notify.
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Only the first equal item is removed; no notify is sent when none matched.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void replaceItem(int index, T item) {
        if (index >= 0 && index < items.size()) {
            items.set(index, item);
            notifyDataSetChanged();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Applies one page of a paged list request. The spinners of refreshLayout stop. With code 0,
     * page 1 (or below) replaces the list and a later page is appended; the page is recorded
     * when the page brought items, or when it is page 1. An empty list after page 1 shows the
     * empty text on loadingLayout, otherwise loadingLayout hides and recyclerView shows. A
     * non-zero code shows message with retryListener on loadingLayout while the list is empty,
     * and only a toast when rows are already shown (such as a failed next page).
     */
    public void handleResult(Activity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int code, String message, List<? extends T> list, int page, View.OnClickListener retryListener) {
        // Nothing is touched for a destroyed activity, not even the refresh spinners.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        if (code == 0) {
            // A first page always sets page to 1, even when it brought no items.
            if (page <= 1) {
                setItems(list);
                this.page = 1;
            } else if (list != null && list.size() > 0) {
                addItems(list);
                this.page = page;
            }
            // In subclasses with header rows, getItemCount counts the headers too. With headers
            // present the empty text is not shown and the headers stay visible.
            if (items.isEmpty() && getItemCount() == 0) {
                if (loadingLayout != null) {
                    loadingLayout.showError(activity.getString(R.string.easy_list_empty), retryListener);
                }
            } else {
                if (loadingLayout != null) {
                    loadingLayout.hide();
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            String text = TextUtils.isEmpty(message) ? activity.getString(R.string.easy_list_error) : message;
            // Rows already shown stay; only a toast tells of the failure.
            if (items.isEmpty() && loadingLayout != null) {
                loadingLayout.showError(text, retryListener);
            } else {
                ToastUtils.showToastText(activity, text);
            }
        }
    }
}
