/*
 * Shows a two-tab pager on top of the category home screen. The constructor stores the tab titles
 * as one semicolon-separated argument. onViewCreated installs an adapter that turns each title
 * into a goods-list fragment. loadData reads the titles back and passes them to showTabs, which
 * fills the adapter. tabAdapter only exists once onViewCreated has run, so showTabs must not be
 * reached before that.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;

import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.Arrays;
import java.util.List;

public class HaoDanKuHomeFragment extends CategoryHomeFragment {
	protected EasyViewPagerFragmentAdapter<String> tabAdapter;

	public HaoDanKuHomeFragment(){
		putArgument("showTitleBar", "0");
		// The titles are split on ";" in showTabs, so this value gives two tabs.
		putArgument("haodankuTitles", "每日爆款;好货精选");
	}

	@Override
	public void loadData() {
		showTabs(getArguments().getString("haodankuTitles"));
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.haodanku_home_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tabAdapter = new EasyViewPagerFragmentAdapter<String>(getChildFragmentManager()) {
			@Override
			public Fragment createFragment(int position) {
				String title = this.getData(position);
				// Titles are matched literally. Any title other than the first one falls back to
				// the subject hot list, the same fragment the second tab gets.
				if (TextUtils.equals(title, "每日爆款")) {
					return new HaoDanKuSelectedItemListFragment().putArgument("title", title).putArgument("showTitleBar", "0");
				}else if (TextUtils.equals(title, "好货精选")) {
					return new HaoDanKuSubjectHotListFragment().putArgument("title", title).putArgument("showTitleBar", "0");
				}else{
					return new HaoDanKuSubjectHotListFragment().putArgument("title", title).putArgument("showTitleBar", "0");
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return this.getData(position);
			}
		};
		viewPager.setAdapter(tabAdapter);
		viewPager.addOnPageChangeListener(this);
	}

	public void showTabs(String tabs){
		List<String> list = Arrays.asList(tabs.split(";"));
		// The empty-adapter check makes showTabs a one-time setup, so a repeated loadData does not
		// reset tabs that are already shown.
		if(list != null && list.size() > 0 && tabAdapter.getDataCount() <= 0){
			tabAdapter.setItems(list);
			// With the default titles this keeps both pages alive off screen, so switching tabs
			// does not rebuild them.
			viewPager.setOffscreenPageLimit(list != null ? list.size() : 1);
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.setupWithViewPager(viewPager);
			// This reports the initially selected tab by hand, because the listener added in
			// onViewCreated only hears about later page changes.
			onPageSelected(tabLayout.getSelectedTabPosition());
		}
	}

}
