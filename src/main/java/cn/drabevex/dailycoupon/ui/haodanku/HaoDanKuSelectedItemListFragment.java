/*
 * Loads a paged list of goods from "/api/daogouCommon/selectedItem" and shows each as a
 * share-ready card. onRefresh asks for page 1 and loadNextPage asks for the adapter's current page
 * plus one. Both cancel any request still running through the shared disposable, and both send
 * success and failure alike into showResult. showResult picks up an optional "openClickUrl" flag
 * for the adapter, then hands the parsed goods to the adapter's handleResult. SelectedItemAdapter
 * binds every card: header, copy text, share and copy actions, price, coupon and commission lines,
 * the tap target chosen by that flag, and up to three thumbnails.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.partner.PartnerHelper;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HaoDanKuSelectedItemListFragment extends GoodsListFragment {
	/**
	 * Created in onViewCreated. buildListRequest, loadNextPage and showResult dereference it, so
	 * they depend on the view having been created.
	 */
	protected SelectedItemAdapter adapter;

	public HaoDanKuSelectedItemListFragment() {
		putArgument("rightAction", "");
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh can fire after the hosting activity is gone. In that case no request
		// is started.
		if(ActivityUtils.isActivityDestroyed(this.activity)){
			return;
		}

		// onRefresh and loadNextPage share this one disposable. Disposing it first stops an older
		// response from landing after a newer request was made.
		if (this.disposable != null && !this.disposable.isDisposed()) {
			this.disposable.dispose();
		}
		this.disposable = buildListRequest(this.activity, 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<ListResult<JsonObject>>(){
			@Override
			public void accept(@NonNull ListResult<JsonObject> easyList) throws Throwable {
				showResult(easyList, 1);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				// A failure is wrapped as a ListResult with code -1 and the exception message,
				// with no data or items. It then takes the same showResult path as a success.
				showResult(new ListResult<JsonObject>(-1, throwable.getMessage(), null, null), 1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// convert reads the saved avatar and the logged-in user on every bind. Rebinding on resume
		// picks up changes made while the screen was away.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.adapter = new SelectedItemAdapter(this.activity);
		// A single-column staggered grid, so cards are stacked vertically one per row.
		this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		this.recyclerView.setBackgroundResource(R.color.easy_activity_background);
		this.recyclerView.setAdapter(this.adapter);
		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// image loading is paused while the list scrolls
				if(newState == RecyclerView.SCROLL_STATE_IDLE){
					GlideLoader.resumeRequests(activity);
				}
				if(newState != RecyclerView.SCROLL_STATE_IDLE){
					GlideLoader.pauseRequests(activity);
				}
			}
		});
		// More pages are requested only through the load-more listener tied to this RecyclerView,
		// which ends up in loadNextPage.
		this.refreshLayout.setPreloadEnable(false);
		this.refreshLayout.setOnRefreshListener(this);
		this.refreshLayout.setOnLoadMoreListener(this.recyclerView, this);
	}

	@Override
	public void loadNextPage() {
		if (this.disposable != null && !this.disposable.isDisposed()) {
			this.disposable.dispose();
		}
		// The page is derived from what the adapter holds. For example, with 2 pages loaded this
		// asks for page 3, and the result is shown as page 3.
		this.disposable = buildListRequest(this.activity, this.adapter.getPage() + 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<ListResult<JsonObject>>(){
			@Override
			public void accept(@NonNull ListResult<JsonObject> easyList) throws Throwable {
				showResult(easyList, adapter.getPage() + 1);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				showResult(new ListResult<JsonObject>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
			}
		});
	}

	public void showResult(ListResult<JsonObject> result, int pageIndex) {
		// The response can arrive after the fragment is detached. Returning here avoids touching
		// views that no longer belong to it.
		if (!this.isAdded()) {
			return;
		}
		// The flag is only applied when the server sends it. Otherwise source keeps its previous
		// value, which starts at 0 and means "open the detail page".
		if(result != null && result.data instanceof JsonObject ){
			JsonObject jsonObject = (JsonObject) result.data;
			if(GsonHelper.hasKey(jsonObject, "openClickUrl")){
				adapter.setSource(jsonObject.get("openClickUrl").getAsInt());
			}
		}
		// This is handed to handleResult as the retry action, and it reloads the list through
		// loadData.
		View.OnClickListener netOpen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HaoDanKuSelectedItemListFragment.this.loadData();
			}
		};
		// Raw JSON items are turned into HaoDanKuGoods here. The code, message and page index
		// decide how the adapter shows the outcome.
		this.adapter.handleResult(this.activity, this.loadingLayout, this.refreshLayout, this.recyclerView, result.code, result.message, HaoDanKuGoodsParser.parseList(this.activity, result.items), pageIndex, netOpen);
	}

	public EasyHttpPost buildListRequest(Context context, int pageIndex) {
		ArrayMap params = ActionParamParser.createParams(context);
		// count follows the adapter's page size. A page index below 1, such as 0, is sent as "1".
		params.put("count", "" + this.adapter.getPageSize());
		params.put("page", pageIndex < 1 ? "1" : "" + pageIndex);
		return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouCommon/selectedItem")).params(params);
	}

	class SelectedItemAdapter extends CommonHeaderFooterAdapter<HaoDanKuGoods> {
		/**
		 * Set when the share button of a card is tapped, so the goods last shared can be read
		 * through getSelectedGoods.
		 */
		protected HaoDanKuGoods selectedGoods;
		// taken from the server's "openClickUrl" flag; 1 opens the coupon link instead of the detail page
		protected int source;

		public SelectedItemAdapter(EasyActivity activity) {
			super(activity, R.layout.haodanku_selected_item_list_item);
		}

		public HaoDanKuGoods getSelectedGoods() {
			return selectedGoods;
		}

		public void setSource(int source) {
			this.source = source;
		}

		// the goods itself first (its poster carries the first image), then one entry for each further image
		public List<Goods> splitImages(HaoDanKuGoods goods) {
			List<Goods> goodsList = new ArrayList<Goods>();
			goodsList.add(goods);
			if (goods.getImg() != null && goods.getImg().size() > 0) {
				// Starts at index 1 because index 0 already travels with the original goods. Three
				// images give three entries: the goods itself plus two new goods holding image 1
				// and image 2. With zero or one image only the goods is returned.
				for (int i = 1; i < goods.getImg().size(); i++) {
					Goods item = new HaoDanKuGoods();
					List<String> img = new ArrayList<String>();
					img.add(goods.getImg().get(i));
					item.setImg(img);
					goodsList.add(item);
				}
			}
			return goodsList;
		}

		@Override
		public void convert(ViewHolder holder, final HaoDanKuGoods goods, final int position) {
			// A null row is left untouched rather than cleared.
			if (goods == null) {
				return;
			}

			// When no "title" argument was given, a fixed heading is used instead.
			final String title = TextUtils.isEmpty(getArguments().getString("title")) ? "优惠券精选" : getArguments().getString("title");
			// The avatar URL comes from shared preferences. When none is saved, the launcher icon
			// is shown, and both are cropped to a circle.
			final String avatar = SpUtils.getString2(activity, "haodanku_user_avatar", "");
			GlideLoader.with(activity).loadObject(TextUtils.isEmpty(avatar) ? (Object) Integer.valueOf(R.mipmap.ic_launcher) : (Object) avatar).setTransformation(new CircleCrop()).into((ImageView) holder.getView(R.id.haodanku_selected_item_list_item_image));
			holder.setText(R.id.haodanku_selected_item_list_item_name, title);
			holder.setText(R.id.haodanku_selected_item_list_item_time, goods.getCreateAt());
			// Fixed ordering instructions are appended on screen. Sharing uses only
			// getCopyContent, but the copy tap below takes the visible text, suffix included.
			holder.setText(R.id.haodanku_selected_item_list_item_content, goods.getCopyContent() + "\n\n【下单方法】识别图中二维码，\n複制里面信息，进入【Tao宝】即可抢购");
			holder.setOnClickListener(R.id.haodanku_selected_item_list_item_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The goods is recorded before sharing. splitImages turns its images into one
					// entry each for the share call.
					selectedGoods = goods;
					AliMamaGoodsUtils.shareGoodsList(activity, goods.getCopyContent().toString(), "", splitImages(goods));
				}
			});
			holder.setOnClickListener(R.id.haodanku_selected_item_list_item_content, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showToast(activity, R.string.social_copy_success);
					ClipboardUtils.copyText(activity, ((TextView) holder.getView(R.id.haodanku_selected_item_list_item_content)).getText().toString(), "");
				}
			});

			// goods
			if (goods.getImg() != null && goods.getImg().size() > 0) {
				// The main image is the first one, with corners rounded by the easy_dp_3
				// dimension.
				GlideLoader.with(activity).loadString(goods.getImg().get(0)).setTransformation(new RoundedCorners(activity.getResources().getDimensionPixelSize(R.dimen.easy_dp_3))).into((ImageView) holder.getView(R.id.goods_list_item_logo));
			} else {
				// Clearing the drawable keeps a recycled row from showing the previous goods'
				// picture.
				holder.setImageDrawable(R.id.goods_list_item_logo, (Drawable) null);
			}
			holder.setText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildMarketTypeSpan(activity, goods));
			holder.appendText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildPresaleTagSpan(activity, goods));
			holder.appendText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildActivityTypeSpan(activity, goods));
			holder.appendText(R.id.goods_list_item_goodsname ,goods.getGoodsName());

			// The commission line is chosen in order. Use the rebate text if there is one.
			// Otherwise, for a logged-in user, show a partner rebate computed from the final price
			// and the fan-li percent. Otherwise hide the line as INVISIBLE, which keeps its space.
			String commissionText = PartnerHelper.calcGoodsRebate(activity, goods);
			if (!TextUtils.isEmpty(commissionText)) {
				holder.setText(R.id.goods_list_item_commission_info, String.format(this.activity.getString(R.string.goods_list_item_tips_share_commission), commissionText));
				holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
			} else if (UserSession.loadUser(activity, false) != null) {
				// parseDouble needs getFinalPriceText to be a plain number and throws
				// NumberFormatException otherwise.
				holder.setText(R.id.goods_list_item_commission_info, String.format(this.activity.getString(R.string.goods_list_item_tips_share_commission_update), PartnerHelper.calcPartnerRebate(activity, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent())));
				holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
			} else {
				holder.setText(R.id.goods_list_item_commission_info, "");
				holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
			}

			// Both branches show the final price as a red "￥" amount at 16sp. Only goods with a
			// coupon show the coupon label and a struck-through sale price.
			if (goods.getCouponValue() > 0) {
				holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
				holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsDisplayHelper.getCouponText(goods)));
				holder.setText(R.id.goods_list_item_couponed_price, new SpanBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));

				TextView salePriceView = holder.getView(R.id.goods_list_item_sale_price);
				// setFlags replaces all paint flags, so anti-aliasing must be passed again next to
				// the strike-through.
				salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				salePriceView.setText("￥" + GoodsDisplayHelper.getSalePriceText(goods));
			} else {
				holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
				holder.setText(R.id.goods_list_item_coupon_info, "");
				holder.setText(R.id.goods_list_item_couponed_price, new SpanBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new AbsoluteSizeSpan(16, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));

				// The same paint flags are set even though the text is blanked, so a recycled view
				// keeps one consistent style.
				TextView salePriceView = holder.getView(R.id.goods_list_item_sale_price);
				salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				salePriceView.setText("");
			}
			holder.setOnClickListener(R.id.goods_list_item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeated taps in quick succession are dropped so one tap opens only one
					// screen.
					if(ClickUtils.isFastClick()){
						return;
					}

					// The coupon link is opened only when source is 1 and the link is an http or
					// https URL. Every other case opens the goods detail activity by itemId. Each
					// path logs a different Umeng tag.
					if (source == 1 && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
						UmengHelper.onEventWithTag(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
						AliMamaGoodsUtils.openGoodsUrl(activity, goods);
					} else {
						UmengHelper.onEventWithTag(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
						EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
					}
				}
			});

			// There are three fixed image slots, looked up by the name suffix 0 to 2. Slot i shows
			// image i, and slots past the image count are cleared. For example, with two images
			// slots 0 and 1 load and slot 2 is emptied.
			if (goods.getImg() != null && goods.getImg().size() > 0) {
				for (int i = 0; i < 3; i++) {
					int imageId = ResourceUtils.getViewId(activity, "haodanku_selected_item_list_item_image_" + i);
					if (i < goods.getImg().size()) {
						GlideLoader.with(activity).loadString(goods.getImg().get(i)).setTransformation(new CenterCrop()).dontAnimate().into((ImageView) holder.getView(imageId));
						// A final copy of the loop index is taken so the click listener opens the
						// image that was tapped.
						final int index = i;
						holder.setOnClickListener(imageId, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(ClickUtils.isFastClick()){
									return;
								}
								// The viewer gets the tapped index and the whole image list
								// serialized as JSON, so it can page through all of the images.
								EasyTypeAction.executeWithParams(activity, "", "class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "index="+index+"&list="+GsonHelper.toJson2(goods.getImg()));
							}
						});
					} else {
						holder.setImageDrawable(imageId, (Drawable) null);
					}
				}
			}
		}
	}
}
