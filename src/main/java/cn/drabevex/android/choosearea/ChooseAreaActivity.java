/*
 * Walks the user down a region hierarchy, from province to city to district, and returns the
 * picked names to the caller through setResult with the extras province, city and district.
 * loadData checks the network and calls onRefresh, which requests the top level. Each tap in
 * AreaAdapter updates the shared level and name fields, then requests the children of the tapped
 * area. Every request, whether it succeeds or fails, ends in showAreas, which sets the breadcrumb
 * header and hands the list to the adapter. The type extra decides whether the walk stops at the
 * city or goes on to the district.
 */
package cn.drabevex.android.choosearea;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("InflateParams")
public class ChooseAreaActivity extends EasyActivity {

    /**
     * Only this value is ever tested against type. Any other value, including TYPE_FULL, follows
     * the full path down to the district.
     */
    public static final int TYPE_PROVINCE_ONLY = 20021;
    public static final int TYPE_FULL = 20022;

    /**
     * Intent extra read in onCreate to pick between the two type values.
     */
    public static final String EXTRA_TYPE_KEY = "EXTRA_TYPE";

    private int type;

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView chooseAreaTitle;

    /**
     * Current depth. 0 lists provinces, 1 lists cities and 2 lists districts. Each tap moves it one
     * way toward finishing; only a reload of the top level (onRefresh) sets it back to 0.
     */
    private int level;
    private AreaAdapter adapter;
    /**
     * Names collected while the user taps down; they become the result extras and the header text.
     * They start empty, and district stays empty whenever the walk ends before the district level.
     */
    private String province = "";
    private String city = "";
    private String district = "";


    /**
     * With a connection, the loading view covers the list before onRefresh starts the request.
     * Without one, an error view is shown whose retry calls loadData again, so the network is
     * checked afresh on every retry.
     */
    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(this)) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to TYPE_FULL when the caller passes no type, so by default the walk goes down
        // to districts.
        type = IntentExtras.getInt(getIntent(), EXTRA_TYPE_KEY, TYPE_FULL);
        setContentView(R.layout.choose_area_activity);
        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);
        chooseAreaTitle = ViewBinder.findView(this, R.id.choose_area_title);
        titleBar.setTitle(R.string.choose_city_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        adapter = new AreaAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is switched off, so onRefresh is reached only through loadData.
        refreshLayout.setRefreshEnabled(false);
    }


    /**
     * Always loads the top level, with parent 0, so a retry after a failed lower level starts
     * over at the province level.
     */
    public void onRefresh() {
        // Skips the request if the activity is already gone, since its callbacks would touch
        // views.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        level = 0;
        AreaApi.listAreas(ChooseAreaActivity.this, 0).observeToEasyList(Area.class).subscribe(new Consumer<ListResult<Area>>() {
            @Override
            public void accept(@NonNull ListResult<Area> area) throws Throwable {
                showAreas(area);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failed request is turned into a result with code -1, the throwable's message
                // and no items. That way showAreas handles it through its failure branch, just
                // like an error code from the server.
                showAreas(new ListResult<Area>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void showAreas(final ListResult<Area> area) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // Code 0 is the only success case; every other code, including the -1 built for thrown
        // errors, takes the else branch.
        if (area.code == 0) {
            if (area.items != null && area.items.size() > 0) {
                if (level == 0) {
                    chooseAreaTitle.setText(getString(R.string.choose_province));
                }
                if (level == 1) {
                    chooseAreaTitle.setText(province + " > " + getString(R.string.choose_city));
                }
                // City is left out of the header when it is empty, so only the province and the
                // district prompt show.
                if (level == 2) {
                    chooseAreaTitle.setText(province + " > " +
                            (TextUtils.isEmpty(city) ? "" : (city + " > "))
                            + getString(R.string.choose_district));
                }
            } else {
                // A successful response with a null or empty list ends the screen with no names. A
                // city with no children therefore closes the picker as canceled rather than
                // returning the city.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            // level has already moved on, so the list of the level above must not stay tappable;
            // with the list emptied the adapter shows the error view, whose retry (onRefresh)
            // starts over at the provinces.
            adapter.setItems(null);
        }
        // New lists start at the top; without this the view would keep the scroll offset of the
        // previous level.
        recyclerView.scrollToPosition(0);
        // The adapter receives code, message and items for both outcomes. Its retry listener calls
        // loadData, which re-checks the network and starts over at the provinces.
        adapter.handleResult(this, loadingLayout, refreshLayout, recyclerView, area.code, area.message, area.items, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }


    /**
     * Inner, not static, so the click listeners read and change the activity's level, type and
     * name fields directly.
     */
    class AreaAdapter extends CommonAdapter<Area> {

        public AreaAdapter(EasyActivity mContext) {
            super(mContext, R.layout.choose_area_item);
        }

        @Override
        public void convert(ViewHolder holder, final Area area, int position) {
            if (area != null) {
                // Concatenation yields a String even when the name is null, in which case the row
                // shows the text "null".
                holder.setText(R.id.choose_area_item_name, (area.getAreaname() + ""));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When ClickUtils.isFastClick reports a fast click, the tap is dropped, so
                        // a quick second tap cannot act on a list whose level has already moved
                        // on.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Covers the list while the next level loads, so it cannot be tapped again as
                        // if it were the next level.
                        loadingLayout.showLoading("");
                        // The branch taken depends on the depth reached so far; a tap at level 2
                        // always finishes.
                        if (level == 0) {
                            // For these four ids the city step is skipped. Level jumps from 0 to
                            // 2, and the city takes the province's name, so the next list is
                            // handled as districts.
                            if (area.getId() == 110000 || area.getId() == 120000
                                    || area.getId() == 310000 || area.getId() == 500000) {
                                // In province-only mode these ids finish at once, with province
                                // and city both set to the tapped name and an empty district.
                                if (type == TYPE_PROVINCE_ONLY) {
                                    province = area.getAreaname();
                                    city = area.getAreaname();
                                    district = "";
                                    setResult(RESULT_OK,
                                            new Intent().putExtra("province", province)
                                                    .putExtra("city", city)
                                                    .putExtra("district", district)
                                    );
                                    finish();
                                } else {
                                    level += 2;
                                    province = area.getAreaname();
                                    city = area.getAreaname();
                                    // Children are requested under the id plus 100, not the tapped
                                    // id itself; for 110000 the parent sent is 110100.
                                    AreaApi.listAreas(ChooseAreaActivity.this, area.getId() + 100).observeToEasyList(Area.class).subscribe(new Consumer<ListResult<Area>>() {
                                        @Override
                                        public void accept(@NonNull ListResult<Area> area) throws Throwable {
                                            showAreas(area);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable throwable) throws Throwable {
                                            showAreas(new ListResult<Area>(-1, throwable.getMessage(), null, null));
                                        }
                                    });
                                }
                            } else if (area.getId() == 810000 || area.getId() == 820000) {
                                if (type == TYPE_PROVINCE_ONLY) {
                                    province = area.getAreaname();
                                    city = area.getAreaname();
                                    district = "";
                                    setResult(RESULT_OK,
                                            new Intent().putExtra("province", province)
                                                    .putExtra("city", city)
                                                    .putExtra("district", district)
                                    );
                                    finish();
                                } else {
                                    level += 2;
                                    province = area.getAreaname();
                                    city = area.getAreaname();
                                    AreaApi.listAreas(ChooseAreaActivity.this, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResult<Area>>() {
                                        @Override
                                        public void accept(@NonNull ListResult<Area> area) throws Throwable {
                                            showAreas(area);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(@NonNull Throwable throwable) throws Throwable {
                                            showAreas(new ListResult<Area>(-1, throwable.getMessage(), null, null));
                                        }
                                    });
                                }
                            } else {
                                // Every other province goes one step down, to the city level, and
                                // its own id is the parent of the next request.
                                level++;
                                province = area.getAreaname();
                                AreaApi.listAreas(ChooseAreaActivity.this, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResult<Area>>() {
                                    @Override
                                    public void accept(@NonNull ListResult<Area> area) throws Throwable {
                                        showAreas(area);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Throwable {
                                        showAreas(new ListResult<Area>(-1, throwable.getMessage(), null, null));
                                    }
                                });
                            }
                        } else if (level == 1) {
                            // In province-only mode the walk ends at the city tap. The result
                            // carries the province from the earlier tap, the tapped city and an
                            // empty district.
                            if (type == TYPE_PROVINCE_ONLY) {
                                level++;
                                city = area.getAreaname();
                                district = "";
                                setResult(RESULT_OK,
                                        new Intent().putExtra("province", province)
                                                .putExtra("city", city)
                                                .putExtra("district", district)
                                );
                                finish();
                            } else {
                                // In full mode the tapped city becomes the parent of the district
                                // request, and level moves from 1 to 2.
                                level++;
                                city = area.getAreaname();
                                AreaApi.listAreas(ChooseAreaActivity.this, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResult<Area>>() {
                                    @Override
                                    public void accept(@NonNull ListResult<Area> area) throws Throwable {
                                        showAreas(area);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Throwable {
                                        showAreas(new ListResult<Area>(-1, throwable.getMessage(), null, null));
                                    }
                                });
                            }
                        } else if (level == 2) {
                            // A district tap always finishes, returning the names gathered on the
                            // way down. For the skipped-city ids, city equals province here.
                            district = area.getAreaname();
                            setResult(RESULT_OK,
                                    new Intent().putExtra("province", province)
                                            .putExtra("city", city)
                                            .putExtra("district", district)
                            );
                            finish();
                        }
                    }
                });
            }
        }

    }


}
