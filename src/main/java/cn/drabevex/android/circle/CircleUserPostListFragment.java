/*
 * Shows the signed-in user's posts in a paged list with pull-to-refresh and load-more.
 * onViewCreated must run first, because it binds the views and creates the adapter that every
 * other method uses. loadData is the entry point: when online it shows loading and calls
 * onRefresh, and when offline it shows an error with retry. onRefresh fetches page 1 and
 * loadNextPage fetches the adapter's page plus one. Both route success and failure through
 * showResult into CirclePostListAdapter.handleResult, which updates the loading, refresh and list
 * views.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("CheckResult")
public class CircleUserPostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CirclePostListAdapter postListAdapter;
    /**
     * Holds the single in-flight request. Refresh and load-more both replace it, so at most one
     * response is ever pending.
     */
    protected Disposable requestDisposable;

    @Override
    public void loadNextPage() {
        // Skips the request once the host activity is gone, because the request and the callbacks
        // both use it.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return ;
        }
        // Disposing the previous request keeps a slower, older response from landing after a newer
        // one. For example, a late page-3 result cannot overwrite a fresh page-1 refresh.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // The next page is the adapter's current page plus one. If the adapter is on page 2, this
        // requests page 3 and passes 3 to showResult.
        requestDisposable = CircleApi.userPostListRequest(activity, postListAdapter.getPageSize(), 1 + postListAdapter.getPage())
            .observeToEasyList(CirclePost.class)
            .subscribe(new Consumer<ListResult<CirclePost>>() {
                @Override
                public void accept(@io.reactivex.rxjava3.annotations.NonNull ListResult<CirclePost> result) throws Throwable {
                    showResult(result, 1 + postListAdapter.getPage());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable throwable) throws Throwable {
                    // A failure becomes a ListResult with code -1, the error message and null
                    // items, so the adapter handles errors on the same path as server responses.
                    showResult(new ListResult<CirclePost>(-1, throwable.getMessage(), null, null), 1 + postListAdapter.getPage());
                }
            });
    }

    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    public void showResult(ListResult<CirclePost> result, int page) {
        // Callbacks can arrive after the fragment is detached. Without this check, the adapter
        // would touch views and an activity that are no longer attached.
        if (!isAdded()) {
            return ;
        }
        // The retry listener given to the adapter reruns loadData, which checks the network again
        // before refreshing.
        postListAdapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner so it is not left spinning when the fragment comes back.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return ;
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // A refresh always asks for page 1 and labels its result page 1, which lets the adapter
        // treat it as a reload rather than an append.
        requestDisposable = CircleApi.userPostListRequest(activity, postListAdapter.getPageSize(), 1)
                .observeToEasyList(CirclePost.class)
                .subscribe(new Consumer<ListResult<CirclePost>>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull ListResult<CirclePost> result) throws Throwable {
                        showResult(result,  1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable throwable) throws Throwable {
                        showResult(new ListResult<CirclePost>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        postListAdapter = new CirclePostListAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(postListAdapter);

        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView so that reaching its end calls loadNextPage.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }
}
