package com.dalviria.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that also loads more: pulling down calls the refresh listener, and scrolling
 * the attached RecyclerView near its end calls the load-more listener once until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /** rows before the end at which the next page is asked for while preloading */
    private static final int PRELOAD_ROWS = 3;

    private boolean loading = false;
    private boolean preloadEnable = true;
    private OnLoadMoreListener onLoadMoreListener;

    public RefreshLayout(@NonNull Context context) {
        super(context);
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the pull-down gesture on or off.
     */
    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * true while a next page is being loaded; no further load-more call is made until false.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * true (the default) asks for the next page a few rows before the end, false only when the
     * last row shows.
     */
    public void setPreloadEnable(boolean preloadEnable) {
        this.preloadEnable = preloadEnable;
    }

    /**
     * Watches recyclerView's scrolling and calls listener when it nears the end of the list.
     */
    public void setOnLoadMoreListener(RecyclerView recyclerView, OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Upward scrolls never load more. A dy of 0, as after a layout pass, still checks.
                if (dy < 0) {
                    return;
                }
                if (isNearEnd(view)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // No load-more while one is running or while a pull-down refresh is in progress, so the
        // two never overlap.
        if (onLoadMoreListener == null || loading || isRefreshing()) {
            return;
        }
        // Set before the call, so a listener that calls setLoading(false) at once isn't
        // overwritten.
        loading = true;
        onLoadMoreListener.loadNextPage();
    }

    private boolean isNearEnd(RecyclerView view) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() <= 0) {
            return false;
        }
        int lastVisible = RecyclerView.NO_POSITION;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too. Other
        // layout managers leave NO_POSITION and never load more.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One position per span; the largest is the furthest item shown.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        if (lastVisible == RecyclerView.NO_POSITION) {
            return false;
        }
        int rows = preloadEnable ? PRELOAD_ROWS : 0;
        // E.g. 20 items: with preload the call comes once position 16 shows, without it at
        // position 19.
        return lastVisible >= adapter.getItemCount() - 1 - rows;
    }
}
