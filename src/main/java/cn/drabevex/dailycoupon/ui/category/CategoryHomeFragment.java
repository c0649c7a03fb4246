/*
 * Builds a title bar, tab strip and view pager whose pages are goods lists, one per category,
 * optionally preceded by a GoodsInitFragment tab when firstTabTitle is non-empty. Settings come
 * from arguments read in onViewCreated, so loadCategories, which feeds the pager adapter, only
 * works after that. Only the first non-empty category list is accepted. On each page selection,
 * neighbouring pages that have not loaded yet are marked loaded and told to load their data.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsInitFragment;

import com.google.android.material.tabs.TabLayout;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.List;

public class CategoryHomeFragment extends EasyFragment implements ViewPager.OnPageChangeListener {

	protected TitleBar titleBar ;
	protected ViewPager viewPager;
	protected TabLayout tabLayout ;
	protected LoadingLayout loadingLayout ;
	protected EasyViewPagerFragmentAdapter<Category> pagerAdapter;

	protected String sortLayoutMode ;
	protected String goodsGridMode ;
	protected String toutiaoTitle ;
	protected String firstTabTitle ;

	/**
	 * Defaults for every argument read later; callers override them through putArgument.
	 */
	public CategoryHomeFragment() {
		super();
		putArgument("title", "") ;
		putArgument("showTitleBar", "1") ;
		putArgument("showBackAction", "1") ;
		putArgument("searchLayoutMode", "1") ;
		putArgument("sortLayoutMode", "1") ;
		putArgument("goodsGridMode", "1") ;
		putArgument("toutiaoTitle", "") ;
		putArgument("firstTabTitle", "精选") ;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.category_home_fragment, container, false) ;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		sortLayoutMode = this.getArguments().getString("sortLayoutMode");
		goodsGridMode = this.getArguments().getString("goodsGridMode");
		toutiaoTitle = this.getArguments().getString("toutiaoTitle");
		firstTabTitle = this.getArguments().getString("firstTabTitle");
		titleBar = ViewBinder.findView(view, R.id.titlebar);
		loadingLayout = ViewBinder.findView(view, R.id.loading_layout) ;
		viewPager = ViewBinder.findView(view, R.id.category_home_viewpager);
		tabLayout = ViewBinder.findView(view, R.id.category_home_tablayout);
		// The pages show their own loading state; this one is left to subclasses that load their
		// tabs themselves (a subclass layout may have none).
		if (loadingLayout != null) {
			loadingLayout.hide();
		}

		// A missing or empty title shows as an empty string.
		titleBar.setTitle(TextUtils.isEmpty(this.getArguments().getString("title")) ? "" : this.getArguments().getString("title"));
		titleBar.setVisible(TextUtils.equals(this.getArguments().getString("showTitleBar"), "1"));
		// The back action also appears when the search layout mode is 2, even if showBackAction is
		// not 1.
		if (TextUtils.equals(this.getArguments().getString("showBackAction"), "1") || TextUtils.equals(this.getArguments().getString("searchLayoutMode"), "2")) {
			titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
		}
		titleBar.setSearchLayout(this.getArguments().getString("searchLayoutMode"), new TitleBar.OnSearchClickListener() {
			@Override
			public void onSearchClick(View view) {
				// Search opens GoodsSearchActivity with an empty title and no parameters.
				EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
			}
		}).setHint(R.string.goods_search_title_text);

		pagerAdapter = new EasyViewPagerFragmentAdapter<Category>(getChildFragmentManager()) {
			@Override
			public Fragment createFragment(int position) {
				EasyFragment fragment;
				// Position 0 is the GoodsInitFragment tab only when firstTabTitle is set. Every
				// other position gets a category list with categoryType 1 and that category's id.
				if (position == 0 && !TextUtils.isEmpty(firstTabTitle)) {
					fragment = new GoodsInitFragment().putArgument("themeColor", themeColor)
							.putArgument("showTitleBar", "0")
							.putArgument("sortLayoutMode", sortLayoutMode)
							.putArgument("goodsGridMode", goodsGridMode)
							.putArgument("toutiaoTitle", toutiaoTitle);
				} else {
					Category category = getData(position) ;
					fragment = new CategoryGoodsListFragment().putArgument("themeColor", themeColor)
							.putArgument("showTitleBar", "0")
							.putArgument("sortLayoutMode", sortLayoutMode)
							.putArgument("goodsGridMode", goodsGridMode)
							.putArgument("categoryType", "1")
							.putArgument("categoryId", category.getCategoryId());
				}
				return fragment;
			}

			@Override
			public Category getData(int position) {
				// the optional first tab is not backed by a category
				return !TextUtils.isEmpty(firstTabTitle) ? dataList.get(position - 1) : dataList.get(position);
			}

			// With the first tab, three categories make a count of 4, and positions 1 to 3 map to
			// entries 0 to 2; without it, positions map one to one.
			@Override
			public int getCount() {
				return !TextUtils.isEmpty(firstTabTitle) ? getDataCount() + 1 : getDataCount();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 && !TextUtils.isEmpty(firstTabTitle) ? firstTabTitle : getData(position).getCategoryName();
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Fragment fragment ;
		int page ;
		// The page fragments are looked up in the child fragment list, which holds only the pages
		// made so far; the count comes from the pager's own adapter (a subclass may set another).
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		// Only neighbours are loaded here, never the selected page itself. Position 2 checks list
		// entries 1 and 3 when they exist, and isLoaded keeps each page from loading twice.
		page = position - 1;
		if (page >= 0 && page < fragments.size()) {
			fragment = fragments.get(page);
			if (fragment != null && fragment instanceof EasyFragment) {
				EasyFragment mainFragment = (EasyFragment) fragment ;
				if (!mainFragment.isLoaded()) {
					mainFragment.setLoaded(true) ;
					mainFragment.loadData();
				}
			}
		}
		page = position + 1;
		// The upper bound is checked against both the pager count and the fragments made so far,
		// since either can be the smaller.
		if (page < viewPager.getAdapter().getCount() && page < fragments.size()) {
			fragment = fragments.get(page);
			if (fragment != null && fragment instanceof EasyFragment) {
				EasyFragment mainFragment = (EasyFragment) fragment ;
				if (!mainFragment.isLoaded()) {
					mainFragment.setLoaded(true) ;
					mainFragment.loadData();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void loadCategories(String categoriesJson) {
		List<Category> dataList = GsonHelper.listFromJson(categoriesJson, Category.class);
		// The pagerAdapter.getDataCount() <= 0 test lets only the first non-empty list take
		// effect; a null or empty parse leaves the tabs untouched.
		if (dataList != null && dataList.size() > 0 && pagerAdapter.getDataCount() <= 0) {
			pagerAdapter.setItems(dataList);
			// A limit equal to the category count keeps every page alive: with a first tab the
			// count is size + 1, so no two pages are more than size apart.
			viewPager.setOffscreenPageLimit(dataList != null ? dataList.size() : 1);
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.setupWithViewPager(viewPager);
			// The pager does not report its initial page as selected, so the current tab is passed
			// in by hand to start loading its neighbours.
			onPageSelected(tabLayout.getSelectedTabPosition()) ;
		}
	}

}
