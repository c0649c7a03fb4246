/*
 * Hosts a special's tabs as a view pager of SpecialGoodsListFragment pages, built on
 * CategoryHomeFragment's tab layout, loading screen and page callbacks. loadData fetches the tab
 * list, and showTabs turns it into pages through loadCategories. Child pages in tab mode "1" may
 * also call loadCategories with the tab list from their own responses. The pager is filled once,
 * by whichever non-empty list arrives first, so onViewCreated must create pagerAdapter before
 * either path runs.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.goods.Goods;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class SpecialHomeFragment extends CategoryHomeFragment {
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;
    protected EasyViewPagerFragmentAdapter<SpecialTab> pagerAdapter;
    protected Disposable disposable;

    /**
     * Registers empty defaults for these argument keys.
     */
    public SpecialHomeFragment() {
        putArgument("searchLayoutMode", "");
        putArgument("specialId", "");
        putArgument("specialTab", "");
        putArgument("specialTabMode", "");
    }

    @Override
    public void loadCategories(String categories) {
        List<SpecialTab> categoryList = GsonHelper.listFromJson(categories, SpecialTab.class);
        // Later lists are ignored once the pager holds tabs, so a child's reply never rebuilds the
        // pager.
        if (categoryList != null && categoryList.size() > 0 && pagerAdapter.getDataCount() <= 0) {
            pagerAdapter.setItems(categoryList);
            // Keeping every tab alive offscreen stops pages from being torn down and reloaded as
            // the user swipes.
            viewPager.setOffscreenPageLimit(categoryList != null ? categoryList.size() : 1);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            // Fires the selection callback by hand for the tab that is selected after setup.
            onPageSelected(tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * The pager starts empty, and no page exists yet to ask for the tabs, so the special's tab
     * list is fetched here (with its first goods) and handed to loadCategories.
     */
    @Override
    public void loadData() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loadingLayout.showLoading("");
        // Asks for page 1 with a page size of 1 and no sort, because only the specialTabList in
        // the response data is needed here.
        disposable = SpecialApi.getSpecialGoodsList(activity, "coupon", "", specialId, specialTab, 1, 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        showTabs(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        showTabs(new ListResult<Goods>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    protected void showTabs(ListResult<Goods> result) {
        // Drops the result if the fragment was detached while the request ran.
        if (!isAdded()) {
            return;
        }
        // Tabs are read only from a successful result (code 0) whose data object carries a
        // specialTabList array.
        if (result.code == 0 && result.data instanceof JsonObject && GsonHelper.hasJsonArray((JsonObject) result.data, "specialTabList")) {
            loadCategories(((JsonObject) result.data).get("specialTabList").toString());
        }
        if (pagerAdapter.getDataCount() > 0) {
            loadingLayout.hide();
        } else {
            // With no tabs, the error view shows the result's message, which is the throwable's
            // message on failure. Its retry button reruns loadData.
            loadingLayout.showError(result.message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specialId = getArguments().getString("specialId");
        specialTab = getArguments().getString("specialTab");
        specialTabMode = getArguments().getString("specialTabMode");
        pagerAdapter = new EasyViewPagerFragmentAdapter<SpecialTab>(getChildFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                final SpecialTab special = getData(position);
                // Each page receives its tab's id and tab values, the host's theme, sort and grid
                // settings, a hidden title bar and the same tab mode.
                return new SpecialGoodsListFragment()
                        .putArgument("themeColor", themeColor)
                        .putArgument("showTitleBar", "0")
                        .putArgument("sortLayoutMode", sortLayoutMode)
                        .putArgument("goodsGridMode", goodsGridMode)
                        .putArgument("specialId", special.getId())
                        .putArgument("specialTab", special.getTab())
                        .putArgument("specialTabMode", specialTabMode);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getData(position).getText();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }
}
