/*
 * Lists coupon goods page by page in a pull-to-refresh list and returns the tapped item to the
 * caller. loadData checks the network and shows the loading state, onRefresh loads page 1, and
 * reaching the end of the list loads the adapter's page plus one. Every answer or error passes
 * through showPage into adapter.handleResult, which updates the list, the loading layout and the
 * refresh state. Only one page request is alive at a time.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsApi;
import cn.drabevex.dailycoupon.ui.goods.GoodsListAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 选择商品：从商品列表中点选一个，以 "goods"（Goods 的 JSON）返回给发帖页
 */
public class CircleGoodsChooseActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;

    private GoodsChooseAdapter adapter;
    /**
     * The page request in flight, replaced by each new load.
     */
    protected Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);

        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);

        titleBar.setTitle(R.string.circle_goods_choose_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        adapter = new GoodsChooseAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            // When offline, shows an error whose retry runs this same check again.
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void loadNextPage() {
        // The next page follows from the adapter's current page; for example, after page 2 has
        // been shown this requests page 3.
        loadPage(adapter.getPage() + 1);
    }

    private void loadPage(final int page) {
        // A destroyed screen starts no request.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // Cancels the earlier request so that a slow answer cannot arrive after a newer one, such
        // as a refresh started during a load-more.
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
        // Uses the adapter's page size so that the request and handleResult agree on the size of a
        // full page.
        request = GoodsApi.buildGoodsListRequest(this, "coupon", "", adapter.getPageSize(), page).observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        showPage(result, page);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failure becomes a result with code -1 and no items, so it shows
                        // through the same path as a server error; the page number tells
                        // handleResult whether the first page or a later one failed.
                        showPage(new ListResult<Goods>(-1, throwable.getMessage(), null, null), page);
                    }
                });
    }

    private void showPage(ListResult<Goods> result, int page) {
        // The retry action restarts from loadData, which means the network check and page 1.
        adapter.handleResult(this, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * 商品行与商品列表相同，点击则选中该商品并返回
     */
    class GoodsChooseAdapter extends GoodsListAdapter {

        public GoodsChooseAdapter(EasyActivity activity) {
            super(activity, "0");
        }

        @Override
        public void convert(ViewHolder holder, final Goods goods, int position) {
            super.convert(holder, goods, position);
            // The row is drawn by the list adapter first; a null item gets no click handler.
            if (goods == null) {
                return;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores fast repeated taps so the result is not set twice and finish is not
                    // called twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // The caller reads the JSON back into a Goods under the key "goods".
                    setResult(RESULT_OK, new Intent().putExtra("goods", GsonHelper.toJson2(goods)));
                    finish();
                }
            });
        }
    }
}
