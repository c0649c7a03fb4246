/*
 * Hosts two tabs, the user's posts and the user's comments, and swaps a fresh fragment into one
 * container whenever a tab is selected. onCreate adds both tabs, registers the listener, then
 * shows tab 0 directly.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;

import com.google.android.material.tabs.TabLayout;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class CircleUserPostListActivity extends EasyActivity implements TabLayout.OnTabSelectedListener {

    protected TitleBar titleBar;
    protected TabLayout tabLayout;

    /**
     * Index 0 shows the post list and index 1 the comment list; any other index does nothing. Each
     * call builds a new fragment, so earlier scroll position and loaded pages are not kept.
     */
    public void showTabFragment(int index) {
        if(ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        if(index == 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.circle_user_post_list_fragment, new CircleUserPostListFragment()
                    .putArgument("themeColor", themeColor)).commitNowAllowingStateLoss();
        }
        if(index == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.circle_user_post_list_fragment, new CircleUserPostCommentListFragment()
                    .putArgument("themeColor", themeColor)).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_user_post_list_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        tabLayout = ViewBinder.findView(this, R.id.circle_user_post_list_tablayout);

        titleBar.setTitle(R.string.circle_user_post_list_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.circle_user_post_list_tab_post));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.circle_user_post_list_tab_comment));
        tabLayout.addOnTabSelectedListener(this);

        // The first added tab is selected before the listener is registered, so no callback fires
        // for it and the first fragment is shown here.
        showTabFragment(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTabFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does nothing, so its fragment is not replaced.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
