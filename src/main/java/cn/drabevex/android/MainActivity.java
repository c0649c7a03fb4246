/*
 * Builds the four-page main pager and keeps its tab buttons in step with it. Tapping a tab moves
 * the pager, and every page change marks the matching tab as selected. Page order is fixed twice,
 * by position in createFragment and by index in TAB_IDS, and the two must agree.
 */
package cn.drabevex.android;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.category.CategoryIndexFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuHomeFragment;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.ui.EasyMainActivity;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.Arrays;

/**
 * The main screen: the library's main screen with the four top-level pages (home, categories,
 * HaoDanKu picks, mine) in a pager under a tab strip.
 */
public class MainActivity extends EasyMainActivity implements View.OnClickListener {

    /**
     * Index i is pager position i, which onClick and selectTab both rely on, so the last entry
     * must belong to the mine page.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_category, R.id.main_tab_haodanku, R.id.main_tab_mine};

    private EasyViewPager viewPager;

    @Override
    public void initContent() {
        viewPager = ViewBinder.findView(this, R.id.main_viewpager);
        EasyViewPagerFragmentAdapter<Integer> adapter = new EasyViewPagerFragmentAdapter<Integer>(getSupportFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        // The home and category pages get showBackAction "0" because they are
                        // top-level pages here.
                        return new CategoryHomeFragment().putArgument("showBackAction", "0");
                    case 1:
                        return new CategoryIndexFragment().putArgument("showBackAction", "0");
                    case 2:
                        return new HaoDanKuHomeFragment();
                    // Items are 0 to 3, so only position 3 reaches this branch.
                    default:
                        return new UserMineFragment();
                }
            }
        };
        viewPager.setAdapter(adapter);
        // Four items give four pages; createFragment goes by position and never reads the Integer
        // values.
        adapter.setItems(Arrays.asList(0, 1, 2, 3));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The mine page refreshes its user views on resume only while it is the visible
                // tab; a page made beside the current one was resumed while hidden.
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    // The position test means only selecting the last tab (position 3) refreshes
                    // the mine page.
                    if (position == TAB_IDS.length - 1 && page instanceof UserMineFragment && page.isResumed()) {
                        ((UserMineFragment) page).updateUserViews();
                    }
                }
            }
        });
        for (int id : TAB_IDS) {
            ViewBinder.setOnClickListener(this, id, this);
        }
        // The page listener fires only on a change, so the first page's tab is marked by hand.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                // Jumps straight to the page without scrolling; tapping the tab that is already
                // current causes no page change.
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            ViewBinder.setSelected(this, TAB_IDS[i], i == position);
        }
    }
}
