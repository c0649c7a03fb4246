package com.dalviria.easyandroid.view.swiperefreshlayout;

/**
 * Called by RefreshLayout when its list is scrolled near the end, to load the next page.
 */
public interface OnLoadMoreListener {

    /**
     * Called from the RecyclerView scroll callback. Call RefreshLayout.setLoading(false) when
     * done, or no later page is asked for.
     */
    void loadNextPage();
}
