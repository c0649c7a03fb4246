package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;

import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.List;

public class SpecialHomeFragment extends CategoryHomeFragment {
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;
    protected EasyViewPagerFragmentAdapter<SpecialTab> pagerAdapter;

    public SpecialHomeFragment() {
        putArgument("searchLayoutMode", "");
        putArgument("specialId", "");
        putArgument("specialTab", "");
        putArgument("specialTabMode", "");
    }

    /**
     * Called by the child list in tab mode "1"; tabs are set only once, while the pager is still
     * empty, so later pages do not rebuild it.
     */
    @Override
    public void loadCategories(String categories) {
        List<SpecialTab> categoryList = GsonHelper.listFromJson(categories, SpecialTab.class);
        if (categoryList != null && categoryList.size() > 0 && pagerAdapter.getDataCount() <= 0) {
            pagerAdapter.setDataList(categoryList);
            // All pages are kept alive so switching tabs does not reload their lists.
            viewPager.setOffscreenPageLimit(categoryList != null ? categoryList.size() : 1);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            // The first selection is reported by hand because setting up the tabs fires no page
            // change for the current tab.
            onPageSelected(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specialId = getArguments().getString("specialId");
        specialTab = getArguments().getString("specialTab");
        specialTabMode = getArguments().getString("specialTabMode");
        // Each pager page is a goods list for one tab, passing on this fragment's display settings
        // and the tab mode.
        pagerAdapter = new EasyViewPagerFragmentAdapter<SpecialTab>(getChildFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                final SpecialTab special = getDataItem(position);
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
                return getDataItem(position).getText();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }
}
