/*
 * Shows a paged list of posts for one circle, with a title bar, pull-to-refresh and load-more.
 * loadData checks the network, shows the loading state and calls onRefresh, which requests page 1;
 * loadNextPage requests the page after the adapter's current one. Both go through the shared
 * request field and dispose any pending request first, so only the latest response reaches
 * showPage, which passes code, message, items and page number to the adapter's handleResult with
 * loadData as the retry action. The loading methods rely on the views, adapter and circleId
 * assigned in onViewCreated.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CirclePostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;

    private CirclePostListAdapter adapter;
    /**
     * Holds the current list subscription; refresh and next page share it so each cancels the
     * other.
     */
    protected Disposable request;

    /**
     * Read from the arguments in onViewCreated and sent with every list request.
     */
    private String circleId;

    /**
     * Both arguments get empty defaults; an empty title later falls back to the default title
     * string.
     */
    public CirclePostListFragment() {
        putArgument("title", "");
        putArgument("circleId", "");
    }

    @Override
    public void loadNextPage() {
        // Nothing is requested once the hosting activity is gone.
        if(ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if(request != null && !request.isDisposed()) {
            request.dispose();
        }
        // Requests the page after the adapter's current one, e.g. page 3 when it holds page 2; the
        // callbacks pass the same getPage() + 1 to showPage.
        request = CircleApi.postListRequest(activity, circleId, adapter.getPageSize(), adapter.getPage() + 1).observeToEasyList(CirclePost.class)
                .subscribe(new Consumer<ListResult<CirclePost>>() {
                    @Override
                    public void accept(@NonNull ListResult<CirclePost> countryListResult) throws Throwable {
                        showPage(countryListResult, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors are wrapped as a ListResult with code -1 and no items, so they
                        // reach the adapter through the same showPage path as server results.
                        showPage(new ListResult<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void loadData() {
        // Offline, an error view is shown whose retry calls loadData again.
        if(NetworkUtils.isConnected(activity)) {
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

    public void showPage(ListResult<CirclePost> result, int pageNumber){
        // A response can arrive after the fragment is detached; its views and adapter are then
        // left alone.
        if(!isAdded()) {
            return;
        }
        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView,
                result.code, result.message, result.items, pageNumber,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh spinner when paused, whatever state the running request is in.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if(request != null && !request.isDisposed()) {
            request.dispose();
        }
        // A refresh always asks for page 1, and showPage is told page 1 on both success and error.
        request = CircleApi.postListRequest(activity, circleId, adapter.getPageSize(), 1).observeToEasyList(CirclePost.class)
                .subscribe(new Consumer<ListResult<CirclePost>>() {
                    @Override
                    public void accept(@NonNull ListResult<CirclePost> countryListResult) throws Throwable {
                        showPage(countryListResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        showPage(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circleId = getArguments().getString("circleId");

        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        // A non-empty title argument wins; otherwise the default title string is used.
        titleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? activity.getString(R.string.circle_post_list_title) : getArguments().getString("title"));
        titleBar.setLeftAction(new TitleBar.BackClickListener(activity));

        adapter = new CirclePostListAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to this RecyclerView, which calls loadNextPage.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }
}
