/*
 * Lets a signed-in user compose a circle post from a required title, optional text, up to nine
 * images and any number of chosen goods. Images and goods come back through onActivityResult.
 * selectedImages is the shared state: the picker is seeded with it, the image grid is rebuilt from
 * it, delete buttons remove from it and submit uploads it. On submit the images are uploaded
 * first, then the map step builds the content and goods lists and calls CircleApi on the
 * background thread; the result is handled on the main thread, where code 0 sets RESULT_OK and
 * closes the screen.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.oss.OssUploader;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.imageselector.ImageSelectorBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CirclePostAddActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to tell a goods-chooser result from an image-picker result, so
     * it has to differ from ImageSelectorBuilder.REQUEST_CODE.
     */
    public static final int goodsRequestCode = 20031;

    private TitleBar titleBar;
    private EditText titleEdit;
    private EditText contentEdit;
    private RecyclerView goodsRecyclerView;
    private GoodsAdapter goodsAdapter;
    private RecyclerView imageRecyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Local paths of the picked images. The picker result replaces it wholesale, delete removes
     * single entries, and submit uploads it in this order.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps so the picker or chooser is not launched twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.circle_post_add_bottom_image) {
            UmengHelper.onEventWithTag(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_IMAGE");
            // Passing the current selection lets the picker open with earlier choices already
            // marked, capped at nine images in total.
            ImageSelectorBuilder.create().setShowCamera(true).setMaxCount(9).setMultiMode(true).setSelectedList(selectedImages).startFromActivity(this);
        }
        if (view.getId() == R.id.circle_post_add_bottom_goods) {
            UmengHelper.onEventWithTag(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_GOODS");
            // The chooser is named by a class-name string, so renaming or moving that activity is
            // not caught at compile time and would only fail when tapped.
            EasyTypeAction.executeWithRequestCode(this, "", "class", "cn.drabevex.android.circle.CircleGoodsChooseActivity", "", goodsRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImageSelectorBuilder.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Replaces rather than merges the selection; refreshImages then turns a null result
            // into an empty list before building the grid.
            selectedImages = ImageSelectorBuilder.getResultList(data);
            refreshImages();
        }
        // The chosen goods arrives as JSON under "goods". An empty string or a failed parse is
        // ignored, and each valid result is appended to the goods list.
        if (requestCode == goodsRequestCode && resultCode == RESULT_OK && data != null && data.hasExtra("goods")) {
            String goodsStr = data.getStringExtra("goods");
            if (!TextUtils.isEmpty(goodsStr)) {
                Goods selectGoods = GsonHelper.fromJson2(goodsStr, Goods.class);
                if (selectGoods != null) {
                    goodsAdapter.add(selectGoods);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_post_add_activity);
        ViewBinder.setOnClickListener(this, R.id.circle_post_add_bottom_image, this);
        ViewBinder.setOnClickListener(this, R.id.circle_post_add_bottom_goods, this);
        ViewBinder.setOnClickListener(this, R.id.titlebar, this);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleEdit = ViewBinder.findView(this, R.id.circle_post_add_title);
        contentEdit = ViewBinder.findView(this, R.id.circle_post_add_content);
        goodsRecyclerView = ViewBinder.findView(this, R.id.circle_post_add_goods_recyclerview);
        imageRecyclerView = ViewBinder.findView(this, R.id.circle_post_add_img_recyclerview);

        goodsAdapter = new GoodsAdapter(this);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list does not scroll on its own inside the screen
        // layout; the image grid below is set up the same way.
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAdapter(goodsAdapter);

        imageAdapter = new ImageAdapter(this);
        // Images are laid out three per row.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setAdapter(imageAdapter);

        titleBar.setTitle(R.string.circle_post_add_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        // The submit action sits in the title bar, not in the page body.
        titleBar.addRightAction(new TitleBar.Action(R.string.button_submit) {
            @Override
            public void performAction(View v) {
                submit();
            }
        });

        // Without a signed-in user, any loading dialog is dismissed and the screen is left at
        // once; otherwise the image grid gets its first render.
        if (UserSession.getUser(this) != null) {
            refreshImages();
        } else {
            LoadingDialogFragment.dismiss(this);
            onBackPressed();
        }
    }

    /**
     * Rebuilds the grid list from selectedImages and appends an empty string as the add-image
     * tile. For example, two picked paths give three cells, the two images then the add tile,
     * while no picked images give an empty list.
     */
    public void refreshImages() {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.addAll(selectedImages);
        if (selectedImages.size() > 0) {
            imagePaths.add("");
        }
        // A fresh list is handed over each time, so adapter changes never touch selectedImages
        // itself.
        imageAdapter.setItems(imagePaths, 9);
    }

    public void submit() {
        // The title is the only required field; when it is empty a toast is shown and nothing is
        // uploaded and no dialog opens.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showToast(this, R.string.circle_post_add_title_tips_empty);
            return;
        }
        UmengHelper.onEventWithTag(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_CONFIRM");
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
        //文本内容
        ArrayList<ContentInfo> contentList = new ArrayList<>();
        // The text block is added before the upload starts, so in contentList it always comes
        // ahead of the images.
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            ContentInfo content = new ContentInfo();
            content.setDataContent(contentEdit.getText().toString());
            content.setDataType("text");
            contentList.add(content);
        }
        //上传图片
        OssUploader.uploadFiles(this, "pics", selectedImages)
                .map(new Function<List<String>, BaseResult>() {
                    @Override
                    public BaseResult apply(List<String> list) throws Throwable {
                        //添加图片（上传失败的为空串）
                        for (int i = 0; i < list.size(); i++) {
                            // Blank entries are skipped, so an image that failed to upload is left
                            // out without any error while the remaining images keep their order.
                            if (!TextUtils.isEmpty(list.get(i))) {
                                ContentInfo image = new ContentInfo();
                                image.setDataContent(list.get(i));
                                image.setDataType(ContentInfo.TYPE_IMAGE);
                                contentList.add(image);
                            }
                        }
                        //添加商品
                        List<BizInfo> bizInfoList = new ArrayList<>();
                        // Each goods item, in list order, becomes a BizInfo of type "goods" whose
                        // id is the item id as text; an item id of 123 becomes "123".
                        for (int i = 0; i < goodsAdapter.getItems().size(); i++) {
                            BizInfo bizInfo = new BizInfo();
                            bizInfo.setBizType("goods");
                            bizInfo.setBizId(goodsAdapter.getItem(i).getItemId() + "");
                            bizInfoList.add(bizInfo);
                        }
                        return CircleApi.postAddRequest(CirclePostAddActivity.this, "", titleEdit.getText().toString(), contentList, bizInfoList, "", "", "").executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(@NonNull BaseResult easyResp) throws Throwable {
                        LoadingDialogFragment.dismiss(CirclePostAddActivity.this);
                        // Only code 0 counts as success. Any other code keeps the screen open with
                        // the form intact, and the server message is shown as a toast in both
                        // cases.
                        if (easyResp.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        ToastUtils.showToastText(CirclePostAddActivity.this, easyResp.message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Upload and request errors both end here; dismissing the dialog returns
                        // the form to the user so they can submit again.
                        LoadingDialogFragment.dismiss(CirclePostAddActivity.this);
                        ToastUtils.showToastText(CirclePostAddActivity.this, throwable.getMessage());
                    }
                });
    }

    /**
     * Draws the image grid cells: a real path shows its thumbnail with a delete button, and the
     * empty-string entry shows the add tile.
     */
    class ImageAdapter extends CommonAdapter<String> {

        public ImageAdapter(EasyActivity context) {
            super(context, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, String imagePath, int position) {
            if (imagePath == null) {
                return;
            }
            // Every cell, image or add tile alike, reopens the picker with the current selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    UmengHelper.onEventWithTag(activity, "CIRCLE_POST_ADD_CLICK", "IMAGE_CHOOSE_CLICK");
                    ImageSelectorBuilder.create().setShowCamera(true).setMaxCount(9).setMultiMode(true).setSelectedList(selectedImages).startFromActivity(CirclePostAddActivity.this);
                }
            });
            // The empty entry from refreshImages is the add tile, so its delete button is hidden.
            if (TextUtils.isEmpty(imagePath)) {
                ((ImageView) holder.getView(R.id.circle_post_add_image_item)).setImageResource(R.drawable.circle_post_add_image);
                holder.setVisible(R.id.circle_post_add_image_item_delete, false);
            } else {
                GlideLoader.with(activity).loadString(imagePath).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Removes by string equality, dropping the first matching path;
                        // refreshImages then rebuilds the whole grid.
                        selectedImages.remove(imagePath);
                        refreshImages();
                    }
                });
            }
        }
    }

    /**
     * Draws each chosen goods item with image, status tip, tagged title and price line, plus a
     * delete button that removes it from the list that submit reads.
     */
    class GoodsAdapter extends CommonAdapter<Goods> {

        public GoodsAdapter(EasyActivity context) {
            super(context, R.layout.circle_post_biz_goods_layout);
        }

        @Override
        public void convert(ViewHolder holder, Goods goods, int position) {
            if (goods == null) {
                return;
            }
            // Only the first goods image is shown, and only when the image list is non-empty.
            if (goods.getImg() != null && goods.getImg().size() > 0) {
                GlideLoader.with(activity).loadString(goods.getImg().get(0)).into((ImageView) holder.getView(R.id.circle_post_biz_img));
            }
            // The status tip view is hidden whenever the tip text is empty.
            holder.setVisible(R.id.circle_post_biz_img_tips, !TextUtils.isEmpty(GoodsDisplayHelper.getStateTips(activity, goods)));
            holder.setText(R.id.circle_post_biz_img_tips, GoodsDisplayHelper.getStateTips(activity, goods));
            // The title is assembled in order: market type tag, presale tag, activity type tag,
            // then the goods name.
            holder.setText(R.id.circle_post_biz_title, GoodsDisplayHelper.buildMarketTypeSpan(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, GoodsDisplayHelper.buildPresaleTagSpan(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, GoodsDisplayHelper.buildActivityTypeSpan(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, goods.getGoodsName());//标题
            // Price line: the price label, the final price at 1.5 times size in the coupon color,
            // a space, then the formatted coupon text in the same color.
            holder.setText(R.id.circle_post_biz_desc, new SpanBuilder(GoodsDisplayHelper.getPriceLabel(activity, goods))
                    .appendSpan("", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .append(" ")
                    .appendSpan(String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsDisplayHelper.getCouponText(goods)), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
            );
            holder.setVisibility(R.id.circle_post_biz_delete, View.VISIBLE);
            holder.setOnClickListener(R.id.circle_post_biz_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Removing the item from the adapter also drops it from the BizInfo list built
                    // at submit time.
                    removeItem(goods);
                }
            });
        }
    }


}
