/*
 * Shows a paged list of specials with pull-to-refresh and load-more. onCreate binds the views and
 * registers the activity as both listeners. loadData checks the network, shows the loading view
 * and calls onRefresh, which fetches page 1. loadNextPage fetches the page after the adapter's
 * current one. Both share one disposable, and success and failure both end in showResult, which
 * hands everything to the adapter.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class SpecialListActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private SpecialListAdapter adapter;
    /**
     * Holds the single request in flight for both refresh and load-more; starting either one
     * disposes the previous request, so its response is dropped.
     */
    protected Disposable disposable;

    @Override
    public void loadNextPage() {
        // A destroyed activity starts no request, because nothing could show its result.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Uses the adapter's page size and next page number, so if the adapter is on page 2, page
        // 3 is requested.
        disposable = SpecialApi.getSpecialList(this, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Special.class).subscribe(new Consumer<ListResult<Special>>() {
                    @Override
                    public void accept(@NonNull ListResult<Special> listResult) throws Throwable {
                        // The page number is read from the adapter again when the callback runs,
                        // not captured when the request starts.
                        showResult(listResult, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Failures become a ListResult with code -1, the throwable's message and
                        // null items, so errors and successes go through the same handleResult
                        // path.
                        showResult(new ListResult<Special>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void loadData() {
        // With no connection the request is skipped, and the error view's click calls loadData
        // again, so the network is checked again on each retry.
        if (NetworkUtils.isConnected(this)) {
            // The full loading view covers the empty list until the first page's result reaches
            // showResult.
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Delivers a result to the adapter along with the loading, refresh and list views it updates;
     * the retry listener reruns loadData, so the network is checked again. Results that arrive
     * after the activity is destroyed are ignored.
     */
    public void showResult(ListResult<Special> listResult, int page) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        adapter.handleResult(this, loadingLayout, refreshLayout, recyclerView, listResult.code, listResult.message, listResult.items, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide loading_layout, refresh_layout, titlebar and swipe_target, which
        // are looked up below.
        setContentView(R.layout.common_list_recyclerview_activity);

        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);

        titleBar.setTitle(R.string.special_list_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        adapter = new SpecialListAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView; both pull-to-refresh and load-more call back into
        // this activity.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the spinner is cleared here; the request is not disposed, so its result can still
        // arrive after the activity resumes.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // A refresh cancels any pending load-more, so an older page cannot be applied after page
        // 1.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = SpecialApi.getSpecialList(this, adapter.getPageSize(), 1)
                .observeToEasyList(Special.class).subscribe(new Consumer<ListResult<Special>>() {
                    @Override
                    public void accept(@NonNull ListResult<Special> listResult) throws Throwable {
                        showResult(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // The error result is tagged as page 1, the same page a successful refresh
                        // would report.
                        showResult(new ListResult<Special>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }
}
