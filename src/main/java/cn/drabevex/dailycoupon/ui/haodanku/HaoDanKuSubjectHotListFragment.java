/*
 * Shows a paged list of posts fetched from the subjectHot endpoint, each with a header, shareable
 * copy text and up to nine goods thumbnails. A refresh or load-more call builds a POST with the
 * page number, and its JSON items are parsed into HaoDanKuSubjectHot objects. These are handed
 * with the response code to the adapter's handleResult together with the fragment's loading and
 * refresh views. The adapter is created in onViewCreated, so buildRequest, loadNextPage and
 * showResult all depend on the view having been created. A single disposable field holds the
 * current request and is replaced on each new load.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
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
import com.dalviria.easyandroid.text.HtmlUtils;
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

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class HaoDanKuSubjectHotListFragment extends GoodsListFragment {
    public HaoDanKuSubjectHotListFragment() {
        super();
        putArgument("rightAction", "");
    }
    /**
     * Null until onViewCreated runs, which is why onResume checks it before use.
     */
    protected SubjectHotAdapter adapter;

    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        // Disposing the previous subscription stops its callbacks, so an older request cannot
        // deliver a result after this one starts.
        if(this.disposable !=null && !this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        // A refresh always asks for page 1. Errors become a ListResult with code -1, the exception
        // message and null items, so success and failure both go through showResult;
        // parseSubjectHots turns the null items into an empty list.
        this.disposable = buildRequest(activity, 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<ListResult<JsonObject>>() {
            @Override
            public void accept(@NonNull ListResult<JsonObject> result) throws Throwable {
                showResult(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                showResult(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding makes convert read the stored avatar and the title argument again, so changes
        // made while the fragment was paused show up.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SubjectHotAdapter(activity);

        // A staggered grid with one span lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setBackgroundResource(R.color.easy_activity_background);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state: image requests resume once scrolling stops
                // and are paused while the list is dragged or settling.
                if(newState == 0){
                    GlideLoader.resumeRequests(activity);
                }
                if(newState != 0){
                    GlideLoader.pauseRequests(activity);
                }
            }
        });

        refreshLayout.setPreloadEnable(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    @Override
    public void loadNextPage() {
        if(this.disposable !=null && !this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        // Asks for the page after the adapter's current one. The callbacks recompute
        // adapter.getPage() + 1 when the result arrives instead of reusing the requested value.
        this.disposable = buildRequest(activity, adapter.getPage() + 1).observeToEasyList(JsonObject.class).subscribe(new Consumer<ListResult<JsonObject>>() {
            @Override
            public void accept(@NonNull ListResult<JsonObject> result) throws Throwable {
                showResult(result, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                showResult(new ListResult<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
            }
        });
    }

    public void showResult(ListResult<JsonObject> result, int page) {
        // Results that arrive after the fragment is detached are dropped, because handleResult
        // needs the fragment's views.
        if(!isAdded()){
            return;
        }
        EasyActivity activity = this.activity;
        // The retry click listener passed here calls loadData.
        adapter.handleResult(this.activity, loadingLayout, refreshLayout, recyclerView, result.code, result.message, parseSubjectHots(activity, result.items), page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    public EasyHttpPost buildRequest(Context context, int page) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // Page size comes from the adapter, so this must not run before onViewCreated.
        params.put("count", "" + adapter.getPageSize());
        // Pages below 1 are clamped, so page 0 sends "1" and page 3 sends "3".
        params.put("page", page < 1? "1" : "" + page);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouCommon/subjectHot")).params(params);
    }

    public static List<HaoDanKuSubjectHot> parseSubjectHots(Context context, List<JsonObject> subjectHots) {
        List<HaoDanKuSubjectHot> hots = new ArrayList<>();
        // A null list yields an empty result rather than an exception.
        for(int i = 0; subjectHots != null && i < subjectHots.size(); i++) {
            JsonObject object = subjectHots.get(i);
            HaoDanKuSubjectHot hot = new HaoDanKuSubjectHot();
            // addtime is read as epoch seconds, falling back to the current time, and formatted in
            // the device zone. For example, 0 in a UTC zone gives "1970-01-01 00:00:00".
            hot.setAddTime(Instant.ofEpochSecond(GsonHelper.getLong(object, "addtime", System.currentTimeMillis()/1000L)).atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            hot.setShareTimes(GsonHelper.getString(object, "share_times", ""));
            SpanBuilder copyText = new SpanBuilder();
            // The name is added in brackets and followed by a blank line only when it is
            // non-empty.
            copyText.append(!TextUtils.isEmpty(GsonHelper.getString(object, "name", ""))? "【" + GsonHelper.getString(object, "name", "") + "】\n\n" : "");
            // copy_content is rendered as HTML, then reduced to plain trimmed text, so any styling
            // from its markup is dropped.
            copyText.append(new SpanBuilder(HtmlUtils.fromHtml(context, HtmlUtils.formatHtml(context, GsonHelper.getString(object, "copy_content", ""))).toString().trim()));
            // A fixed instructions suffix goes through the same HTML helpers and is appended after
            // the content.
            copyText.append(HtmlUtils.fromHtml(context, HtmlUtils.formatHtml(context, "\n\n【下单方法】识别图中二维码，\n複制里面信息，进入【Tao宝】即可抢购")));
            hot.setCopyText(copyText);
            // Without an item_data key the goods list is left unset, and convert treats a null or
            // empty list as having no goods.
            if(GsonHelper.hasKey(object, "item_data")){
                hot.setItemData(HaoDanKuGoodsParser.parseList(context, GsonHelper.listFromJsonElement(object.get("item_data"), JsonObject.class)));
            }
            hots.add(hot);
        }
        return hots;
    }

    /**
     * An inner class, so it can read the fragment's arguments and activity when binding.
     */
    class SubjectHotAdapter extends CommonHeaderFooterAdapter<HaoDanKuSubjectHot> {
        /**
         * Set to the row whose share button was last tapped.
         */
        protected HaoDanKuSubjectHot selectedItem;
        public SubjectHotAdapter(@NonNull EasyActivity activity) {
            super(activity, R.layout.haodanku_subject_hot_list_item);
        }

        public HaoDanKuSubjectHot getSelectedItem() {
            return selectedItem;
        }

        @Override
        public void convert(ViewHolder holder, HaoDanKuSubjectHot subjectHot, int position) {
            if(subjectHot == null){
                return;
            }
            // Uses the title argument, or a fixed fallback title when it is missing or empty.
            String title = TextUtils.isEmpty(getArguments().getString("title"))? "优惠券精选" : getArguments().getString("title");
            String avatar = SpUtils.getString2(activity,"haodanku_user_avatar", "");
            // An empty stored avatar falls back to the launcher icon, and either image is cropped
            // to a circle.
            GlideLoader.with(activity).loadObject(TextUtils.isEmpty(avatar)? R.mipmap.ic_launcher : avatar).setTransformation(new CircleCrop()).into((ImageView) holder.getView(R.id.haodanku_subject_hot_list_item_image));
            holder.setText(R.id.haodanku_subject_hot_list_item_name, title);
            holder.setText(R.id.haodanku_subject_hot_list_item_time, subjectHot.getAddTime());
            holder.setText(R.id.haodanku_subject_hot_list_item_content, subjectHot.getCopyText());

            holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_share, v -> {
                selectedItem = subjectHot;
                // Shares the copy text as a plain string together with the row's goods list.
                AliMamaGoodsUtils.shareGoodsList(activity, subjectHot.getCopyText().toString(), "", subjectHot.getItemData());
            });
            holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_content, v -> {
                ToastUtils.showToast(activity, R.string.social_copy_success);
                // Copies the text currently shown in the content view rather than reading the
                // model again.
                ClipboardUtils.copyText(activity, ((TextView) holder.getView(R.id.haodanku_subject_hot_list_item_content)).getText().toString(), "");
            });

            List<String> images = new ArrayList<>();
            if(subjectHot.getItemData() != null && subjectHot.getItemData().size() > 0){
                // the item layout holds at most nine goods slots
                for(int k = 0; k < 9; k++){
                    // Slot views are looked up by name with suffixes 0 to 8, so the layout must
                    // define both an image id and a price id for each index.
                    int imageId = ResourceUtils.getViewId(activity, "haodanku_subject_hot_list_item_data_image_" + k);
                    int priceId = ResourceUtils.getViewId(activity, "haodanku_subject_hot_list_item_data_price_" + k);
                    if(k < subjectHot.getItemData().size()) {
                        final HaoDanKuGoods goods = subjectHot.getItemData().get(k);
                        // Only the first image is shown; a goods entry without images leaves the
                        // slot empty.
                        if (goods.getImg() != null && goods.getImg().size() > 0) {
                            GlideLoader.with(activity).loadString(goods.getImg().get(0)).setTransformation(new CenterCrop()).into((ImageView) holder.getView(imageId));
                        } else {
                            holder.setImageDrawable(imageId, (Drawable) null);
                        }

                        // Only goods with an item id show a price, prefixed with the yuan sign.
                        if(!TextUtils.isEmpty(goods.getItemId())){
                            holder.setVisibility(priceId, View.VISIBLE);
                            holder.setText(priceId, "￥" + GoodsDisplayHelper.getFinalPriceText(goods));
                        }else{
                            holder.setVisibility(priceId, View.GONE);
                        }

                        // Visibility is reset because a recycled holder may have hidden this slot
                        // while binding an earlier row.
                        holder.setVisibility(imageId, View.VISIBLE);
                        holder.setOnClickListener(imageId, v -> {
                            // Rapid repeat taps are ignored.
                            if(ClickUtils.isFastClick()) {
                                return;
                            }
                            // Goods with an item id open the detail screen. Goods without one open
                            // the image viewer on their first image.
                            if(!TextUtils.isEmpty(goods.getItemId())) {
                                UmengHelper.onEventWithTag(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                                EasyTypeAction.executeWithParams(activity,"","class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
                            }else{
                                EasyTypeAction.executeWithParams(activity,"","class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "image=" + goods.getImg().get(0));
                            }
                        });
                    }else{
                        // Slots past the end of the list are hidden. The image keeps its space
                        // because it is INVISIBLE, not GONE. With four goods, for example, slots 0
                        // to 3 are filled and slots 4 to 8 are hidden.
                        holder.setVisibility(priceId, View.GONE);
                        holder.setVisibility(imageId, View.INVISIBLE);
                    }
                }
            }else{
                // With no goods, all nine slots are cleared the same way as unused slots above.
                for(int k = 0; k < 9; k++){
                    holder.setVisibility(ResourceUtils.getViewId(activity, "haodanku_subject_hot_list_item_data_price_" + k), View.GONE);
                    holder.setVisibility(ResourceUtils.getViewId(activity, "haodanku_subject_hot_list_item_data_image_" + k), View.INVISIBLE);
                }
            }
        }
    }
}
