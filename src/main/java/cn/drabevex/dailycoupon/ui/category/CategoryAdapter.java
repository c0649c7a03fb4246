/*
 * Binds each category's name and logo into a grid cell. On tap, it opens the goods list activity
 * filtered to that category and passes along the adapter's theme color.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class CategoryAdapter extends CommonHeaderFooterAdapter<Category> {

	/**
	 * Passed unchanged into each launched list's themeColor argument.
	 */
	private String themeColor ;

	public CategoryAdapter(EasyActivity activity, String theme) {
		this(activity, theme, R.layout.goods_category_item);
	}

	public CategoryAdapter(EasyActivity activity, String theme, int layout) {
		super(activity, layout);
		this.themeColor = theme ;
	}

	@Override
	public void convert(final ViewHolder holder, final Category category, final int position) {
		if(category != null){
			holder.setText(R.id.goods_category_item_text, category.getCategoryName()) ;
			GlideLoader.with(activity).loadObject(category.getLogo())
					.into((ImageView)holder.getView(R.id.goods_category_item_logo)) ;
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns early when ClickUtils reports a fast click, skipping both the event
					// and the launch.
					if (ClickUtils.isFastClick()) {
						return;
					}

					// The + "" makes a null name log as the text null instead of passing null.
					UmengHelper.onEventWithTag(activity, "GOODS_LIST_CATEGORY_CLICK", category.getCategoryName() + "");

					// The name goes in as the title, not as an args pair: args are joined without
					// escaping, so a name containing & or = would split the query.
					EasyTypeAction.executeWithParams(activity, category.getCategoryName(), "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&categoryId=" + category.getCategoryId() + "&categoryType=2");
				}
			});
		}
	}

}
