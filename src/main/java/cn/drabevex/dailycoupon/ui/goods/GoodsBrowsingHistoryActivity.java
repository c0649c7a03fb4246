/*
 * Lists the goods the user has browsed, read from local BrowsingHistory rather than from a
 * request, in a two-column grid or a single-column list chosen by an Intent extra. loadData shows
 * the loading state and calls onRefresh. onRefresh reads the history on an IO thread and wraps the
 * outcome in a ListResult on the main thread. showGoodsResult hands that result to the adapter's
 * handleResult and applies display options when the result data is a JSON object. The title bar's
 * delete action clears both the stored history and the shown items.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class GoodsBrowsingHistoryActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private GoodsListAdapter goodsAdapter;

    @Override
    public void loadData() {
        // Loading starts only when a connection is reported. Otherwise the no-network error is
        // shown, and its retry calls loadData again.
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    public void showGoodsResult(ListResult<Goods> result) {
        // Returns early once the activity is destroyed, since the steps below update its views.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // openClickUrl sets the adapter's click mode and rankingNum sets its ranking limit, each
        // only when the result data is a JsonObject holding that key.
        if (result != null && result.data instanceof JsonObject) {
            JsonObject data = (JsonObject) result.data;
            if (GsonHelper.hasKey(data, "openClickUrl")) {
                goodsAdapter.setClickMode(data.get("openClickUrl").getAsInt());
            }
            if (GsonHelper.hasKey(data, "rankingNum")) {
                goodsAdapter.setRankingLimit(data.get("rankingNum").getAsInt());
            }
        }
        goodsAdapter.handleResult(this, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);

        titleBar.setTitle(R.string.goods_browsing_history_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_delete) {
            @Override
            public void performAction(View v) {
                // Returns at once when isFastClick reports a rapid repeat tap.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Clears the stored history first, then passes null to the adapter so the list
                // empties without another read.
                BrowsingHistory.clear(GoodsBrowsingHistoryActivity.this);
                goodsAdapter.setItems(null);
            }
        });

        // Only a goodsGridMode of "1" gives the two-column grid and adapter mode "1". A missing or
        // other value gives a vertical list with mode "0".
        String goodsGridMode = getIntent().getStringExtra("goodsGridMode");

        goodsAdapter = new GoodsListAdapter(this, "1");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        goodsAdapter = new GoodsListAdapter(this, TextUtils.equals(goodsGridMode, "1") ? "1" : "0");
        if (TextUtils.equals(goodsGridMode, "1")) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setAdapter(goodsAdapter);
        // Pull-to-refresh calls onRefresh directly, rereading the history without the connection
        // check in loadData.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // just(1) only starts the chain. The map reads BrowsingHistory on the IO scheduler, so the
        // 200 ms sleep and the read stay off the main thread. observeOn then delivers the list
        // back on the main thread for the views.
        Observable.just(1).map(new Function<Integer, List<Goods>>() {
            @Override
            public List<Goods> apply(Integer integer) throws Throwable {
                Thread.sleep(200);
                return BrowsingHistory.getGoods(GoodsBrowsingHistoryActivity.this);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Goods>>() {
                    @Override
                    public void accept(List<Goods> list) throws Throwable {
                        // Success is reported as code 0 with an empty message. A failure becomes
                        // code -1, carrying the exception's message and no items.
                        showGoodsResult(new ListResult<>(0, "", list, null));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        showGoodsResult(new ListResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }
}
