/*
 * Runs the product actions for Taobao affiliate goods: copying a share token, opening the goods
 * page, and sharing one product or a list of products with generated poster images. Each public
 * action first calls showPartnerDialogIfNeeded and stops if it returns true. Otherwise it shows a
 * loading dialog, does the network work inside an RxJava map on the IO scheduler, then on the main
 * thread dismisses the dialog and either acts or toasts the error message. The share flows build a
 * per-item share URL, try to shorten it, and render a poster with a QR code of that URL; the
 * poster is cached on disk under the md5 of the product image URL.
 */
package cn.drabevex.android.alimama;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlApi;
import cn.drabevex.android.taotoken.TaoTokenApi;
import cn.drabevex.android.taotoken.TaoTokenText;
import cn.drabevex.dailycoupon.partner.PartnerHelper;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.share.ShareUtils;
import com.dalviria.easyandroid.common.taobao.TaobaoOpener;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AliMamaGoodsUtils {

    /**
     * Each of the four public actions passes its own code to showPartnerDialogIfNeeded, which
     * forwards it when launching the login activity.
     */
    public static final int REQUEST_CODE_BUY = 20011;
    public static final int REQUEST_CODE_ULAND = 20012;
    public static final int REQUEST_CODE_SHARE = 20013;
    public static final int REQUEST_CODE_SHARE_BATCH = 20014;

    /**
     * Shows the relation-apply dialog and returns true when the partner level is 20 and the
     * dialog preference is still 1. Callers stop at that point and resume through requestCode
     * after the login screen.
     */
    public static boolean showPartnerDialogIfNeeded(EasyActivity activity, int requestCode) {
        // Both conditions must hold. The preference defaults to 1, so an unset value counts as
        // enabled.
        if(PartnerHelper.getPartnerLevel(activity) == 20 && SpUtils.getInt(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
            EasyAlertDialogFragment.newInstance().title(R.string.daogou_partner_relation_dialog_title).content(R.string.daogou_partner_relation_dialog_message2)
                    .positiveButton(R.string.daogou_partner_relation_dialog_ok, (dialog, which) -> {
                        // Only the positive button is wired. The interrupted action is not re-run
                        // here; the method has already returned true before the user answers.
                        EasyTypeAction.executeWithRequestCode(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "", requestCode);
                    })
                    .show(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The suppression covers the Disposable returned by subscribe, which the method does not keep.
     */
    @SuppressLint("CheckResult")
    public static void copyTaoToken(EasyActivity activity, final Goods goods) {
        if(showPartnerDialogIfNeeded(activity, REQUEST_CODE_BUY)) {
            return;
        }
        // A null goods does nothing, and no loading dialog is shown.
        if(goods != null) {
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(activity);
            Observable.just(goods)
                    .map(new Function<Goods, ValueResult<AliMamaULandInfo>>() {
                        @Override
                        public ValueResult<AliMamaULandInfo> apply(Goods goods) throws Throwable {
                            // The token API is tried only when the coupon click URL is a non-empty
                            // network URL, and its result is kept only on code 0. Every other case
                            // goes to getUlandInfo with "1".
                            if (!TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                                ValueResult<AliMamaULandInfo> result = TaoTokenApi.createTaoToken(activity, goods.getItemId(), goods.getCoupon_click_url()).executeToEasyObject(AliMamaULandInfo.class);
                                if (result.code == 0) {
                                    return result;
                                }
                            }
                            // 换个api在来一次
                            return AlimamaApi.getUlandInfo(activity, goods, "1");
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ValueResult<AliMamaULandInfo>>() {
                                   @Override
                                   public void accept(ValueResult<AliMamaULandInfo> result) throws Throwable {
                                       LoadingDialogFragment.dismiss(activity);
                                       // A success needs both code 0 and a value. Code 0 with a
                                       // null value still falls to the toast of result.message.
                                       if (result.code == 0 && result.value != null) {
                                           String fullText = TaoTokenText.buildShareText(activity, goods, result.value.getTaoToken());
                                           // The token text is wrapped by
                                           // ShareUtils.buildShareText with an empty URL before it
                                           // is copied, and the success string is passed for
                                           // display.
                                           ClipboardUtils.copyText(activity, ShareUtils.buildShareText(activity, fullText, ""), activity.getString(R.string.taotoken_copy_success));
                                       } else {
                                           ToastUtils.showToastText(activity, result.message);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Throwable {
                                       // Exceptions thrown inside map, such as network failures,
                                       // end up here, so the loading dialog is closed on that path
                                       // too.
                                       LoadingDialogFragment.dismiss(activity);
                                       ToastUtils.showToastText(activity, throwable.getMessage());
                                   }
                               }
                    );

        }
    }

    @SuppressLint("CheckResult")
    public static void openGoodsUrl(EasyActivity activity, final Goods goods) {
        if(showPartnerDialogIfNeeded(activity, REQUEST_CODE_ULAND)) {
            return;
        }
        if(goods != null) {
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(activity);
            Observable.just(goods)
                    .map(new Function<Goods, ValueResult<AliMamaULandInfo>>() {
                        @Override
                        public ValueResult<AliMamaULandInfo> apply(Goods goods) throws Throwable {
                            // With a usable coupon click URL, no request is made. A code-0 result
                            // is assembled locally from the goods' own coupon value, coupon URL
                            // and click URL. Otherwise the info is fetched with "0".
                            if(!TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                                AliMamaULandInfo aliMamaULandInfo = new AliMamaULandInfo();
                                aliMamaULandInfo.setCouponValue(goods.getCouponValue());
                                aliMamaULandInfo.setUlandUrl(goods.getCoupon_click_url());
                                aliMamaULandInfo.setClickUrl(goods.getClick_url());
                                return new ValueResult<>(0, "", aliMamaULandInfo, "");
                            } else {
                                return AlimamaApi.getUlandInfo(activity, goods, "0");
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ValueResult<AliMamaULandInfo>>() {
                                   @Override
                                   public void accept(ValueResult<AliMamaULandInfo> result) throws Throwable {
                                       LoadingDialogFragment.dismiss(activity);
                                       if (result.code == 0 && result.value != null) {
                                           // A positive coupon value selects the coupon landing
                                           // URL; otherwise the plain click URL is used. For
                                           // example, with couponValue 0 and a local result, the
                                           // goods' click_url is opened rather than its
                                           // coupon_click_url.
                                           String ulandUrl = result.value.getCouponValue() > 0 ? result.value.getUlandUrl() : result.value.getClickUrl();
                                           if(!TaobaoOpener.openTaobao(activity, ulandUrl)) {
                                               // 淘宝打不开时按网址打开
                                               EasyTypeAction.execute(activity, "", "url", ulandUrl);
                                           }
                                       } else {
                                           ToastUtils.showToastText(activity, result.message);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Throwable {
                                       LoadingDialogFragment.dismiss(activity);
                                       ToastUtils.showToastText(activity, throwable.getMessage());
                                   }
                               }
                    );

        }
    }

    @SuppressLint("CheckResult")
    public static void shareGoods(EasyActivity activity, final Goods goods) {
        if(showPartnerDialogIfNeeded(activity, REQUEST_CODE_SHARE)) {
            return;
        }
        if(goods != null) {
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(activity);
            Observable.just(goods)
                .map(new Function<Goods, ValueResult<AliMamaULandInfo>>() {
                    @Override
                    public ValueResult<AliMamaULandInfo> apply(Goods goods) throws Throwable {
                        // The link carries the userId cookie stored for the remote server URL, the
                        // tool key and the item id. Its path segment changes on every call (see
                        // getGoodsDetailShareUrl).
                        String shareUrl = EasyHttp.getUrl(activity, getGoodsDetailShareUrl(activity))
                                .param("uid", EasyHttpCookie.getCookie(AppRemoteConfig.getServerUrl(activity), "userId"))
                                .param("toolKey", getToolKey(activity))
                                .param("itemId", goods.getItemId()).toString();
                        // If shortening fails, the long URL is kept, so the share text and QR code
                        // still get a working link.
                        ValueResult<ShortUrl> result = ShortUrlApi.buildShortenRequest(activity, shareUrl).executeToEasyObject(ShortUrl.class);
                        if(result.code == 0) {
                            shareUrl = result.value.getShortUrl();
                        }
                        // The preference defaults to "1". Any other stored string skips both token
                        // APIs and goes straight to the plain result below.
                        if(TextUtils.equals(SpUtils.getString2(activity, "share_goods_with_taotoken", "1"), "1")) {
                            ValueResult<AliMamaULandInfo> taoTokenValueResult  = TaoTokenApi.createTaoToken(activity, goods.getItemId(), goods.getCoupon_click_url()).executeToEasyObject(AliMamaULandInfo.class);
                            if (taoTokenValueResult.code == 0) {
                                taoTokenValueResult.value.setShareUrl(shareUrl);
                                // The data field carries the local poster path from
                                // buildShareImage. The subscriber reads it back with toString.
                                taoTokenValueResult.data = buildShareImage(activity, goods, shareUrl, 800);
                                return taoTokenValueResult;
                            } else {
                                // 换个api在来一次
                                ValueResult<AliMamaULandInfo> ulandInfoValueResult = AlimamaApi.getUlandInfo(activity, goods, "1");
                                if (ulandInfoValueResult.code == 0) {
                                    ulandInfoValueResult.value.setShareUrl(shareUrl);
                                    ulandInfoValueResult.data = buildShareImage(activity, goods, shareUrl, 800);
                                    return ulandInfoValueResult;
                                }
                            }
                        }
                        // Reached when tokens are disabled or both token APIs fail. Sharing still
                        // goes ahead with code 0, the share URL and a poster, but with an empty
                        // AliMamaULandInfo that holds no token from either API.
                        ValueResult<AliMamaULandInfo> ulandInfoValueResult = new ValueResult<AliMamaULandInfo>(0, "", new AliMamaULandInfo(), null);
                        ulandInfoValueResult.value.setShareUrl(shareUrl);
                        ulandInfoValueResult.data = buildShareImage(activity, goods, shareUrl, 800);
                        return ulandInfoValueResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ValueResult<AliMamaULandInfo>>() {
                               @Override
                               public void accept(ValueResult<AliMamaULandInfo> result) throws Throwable {
                                   LoadingDialogFragment.dismiss(activity);
                                   // A null result is tolerated here and falls to a toast with an
                                   // empty message.
                                   if (result != null && result.code == 0) {
                                       String shareUrl = result.value.getShareUrl();
                                       String fullText = TaoTokenText.buildShareText(activity, goods, result.value.getTaoToken());
                                       if(result.data != null) {
                                           ArrayList<String> images = new ArrayList<String>();
                                           images.add(result.data.toString());
                                           // A one-element image list is passed, holding only this
                                           // product's poster.
                                           ShareUtils.share(activity, fullText, shareUrl, images);
                                       } else {
                                           ToastUtils.showToast(activity, R.string.social_share_error);
                                       }
                                   } else {
                                       ToastUtils.showToastText(activity, result != null ? result.message : "");
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(@NonNull Throwable throwable) throws Throwable {
                                   LoadingDialogFragment.dismiss(activity);
                                   ToastUtils.showToastText(activity, throwable.getMessage());
                               }
                           }
                );
        }
    }

    @SuppressLint("CheckResult")
    public static void shareGoodsList(EasyActivity activity, String text, String url, List<? extends Goods> goodsList) {
        if(showPartnerDialogIfNeeded(activity, REQUEST_CODE_SHARE_BATCH)) {
            return;
        }
        // A null or empty list does nothing and shows no dialog.
        if(goodsList != null && goodsList.size() > 0) {
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(activity);
            Observable.just(goodsList)
                    .map(new Function<List<? extends Goods>, List<String>>() {
                        @Override
                        public List<String> apply(List<? extends Goods> goodsList) throws Throwable {
                            List<String> images = new ArrayList<>();
                            // Items are processed one after another on the IO thread, each with
                            // its own shorten request and poster render, so the wait grows with
                            // the list length.
                            for(int i = 0; i < goodsList.size(); i++) {
                                Goods goods = goodsList.get(i);
                                // Items with an item id get a poster; items without one contribute
                                // their raw image URLs instead. For example, [A with id, B without
                                // id and 3 images] yields 4 entries: A's poster path followed by
                                // B's three URLs, in list order.
                                if(!TextUtils.isEmpty(goods.getItemId())) {
                                    String shareUrl = EasyHttp.getUrl(activity, getGoodsDetailShareUrl(activity))
                                            .param("uid", EasyHttpCookie.getCookie(AppRemoteConfig.getServerUrl(activity), "userId"))
                                            .param("toolKey", getToolKey(activity))
                                            .param("itemId", goods.getItemId()).toString();
                                    ValueResult<ShortUrl> result = ShortUrlApi.buildShortenRequest(activity, shareUrl).executeToEasyObject(ShortUrl.class);
                                    if(result.code == 0) {
                                        shareUrl = result.value.getShortUrl();
                                    }
                                    images.add(buildShareImage(activity, goods, shareUrl, 800));
                                } else if(goods.getImg() != null) {
                                    images.addAll(goods.getImg());
                                }
                            }
                            return images;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<String>>() {
                                   @Override
                                   public void accept(List<String> images) throws Throwable {
                                       LoadingDialogFragment.dismiss(activity);
                                       if(images != null && images.size() > 0) {
                                           // The caller's text and url are shared for the whole
                                           // batch; the per-item share URLs appear only inside the
                                           // posters' QR codes.
                                           ShareUtils.share(activity, text, url, images);
                                       } else {
                                           ToastUtils.showToast(activity, R.string.social_share_error);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Throwable {
                                       LoadingDialogFragment.dismiss(activity);
                                       ToastUtils.showToastText(activity, throwable.getMessage());
                                   }
                               }
                    );

        }
    }

    public static String getPartnerPid(Context context) {
        // A stored partner pid takes precedence. The configured "ali_mama_pid" is passed as the
        // fallback value.
        return SpUtils.getString2(context, "daogou_partner_pid", AliMamaConfig.getConfig(context, "ali_mama_pid"));
    }

    /**
     * Draws a portrait poster (title, product image, prices, optional coupon badge, QR code) and
     * returns its absolute path, or "" when there is no image or nothing could be produced.
     */
    private static String buildShareImage(Context context, Goods goods, String qrcodeText, int widthPx) {
        // At least one image URL is required, and only the first is used.
        if(goods != null && goods.getImg() != null && goods.getImg().size() > 0) {
            String image = goods.getImg().get(0);
            // The name depends only on the image URL, so every poster for the same image shares
            // one file. The extension is .png only when the URL ends in "png".
            String fileName = Md5Utils.md5Hex(image) + (image.endsWith("png") ? ".png" : ".jpg");
            try {
                File cacheFile = new File(CacheDir.getRootDir(context), fileName);
                // An existing non-empty file is returned as is, without redrawing. Its QR code
                // keeps whatever text it was first drawn with.
                if (!cacheFile.exists() || cacheFile.length() <= 0) {
                    // The download is written to the same path as cacheFile. The finished poster
                    // later overwrites it, so if drawing fails after the download, the raw product
                    // image stays at that path and is returned.
                    File downloadFile = FileDownloadUtils.saveFile(context, EasyHttp.get(context).url(image).execute(), CacheDir.getRootDir(context), fileName);
                    if (downloadFile != null && downloadFile.exists()) {
                        // The height is width * 16 / 9 in integer math. For 800 px this gives 800
                        // x 1422.
                        Bitmap bitmap = Bitmap.createBitmap(widthPx, widthPx * 16 / 9, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        // For 800 px wide: padding 40, captionMargin 80, bigFontSize 32, and
                        // controlWidth below 720.
                        int padding = (int) (canvas.getWidth() / 20f);
                        int captionMargin = (int) (canvas.getWidth() / 10f);
                        int bigFontSize = (int) (canvas.getWidth() / 25f);

                        int goodsTitleColor = ContextCompat.getColor(context, R.color.easy_item_text);
                        int goodsInfoColor = ContextCompat.getColor(context, R.color.easy_item_second_text);
                        int goodsHighlightBackgroundColor = ContextCompat.getColor(context, R.color.goods_list_item_coupon_background);

                        int controlWidth = (int) (canvas.getWidth() - padding * 2);

                        TextPaint controlTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        controlTextPaint.setTextSize(bigFontSize);
                        controlTextPaint.setColor(goodsTitleColor);

                        // 标题
                        canvas.translate(padding, captionMargin);
                        // 显示商品标题
                        SpanBuilder spanBuilder = new SpanBuilder();
                        // 平台标签
                        spanBuilder.append(GoodsDisplayHelper.buildMarketTypeSpan(context, goods));
                        // 天猫等商品标签
                        spanBuilder.append(GoodsDisplayHelper.buildPresaleTagSpan(context, goods));
                        // 成人类商品标签
                        spanBuilder.append(GoodsDisplayHelper.buildActivityTypeSpan(context, goods));
                        // 商品名字
                        spanBuilder.append(goods.getGoodsName());
                        // Title badges and the name wrap within controlWidth. The layout's height
                        // drives the next translation.
                        StaticLayout staticLayout = createStaticLayout(spanBuilder, controlTextPaint, controlWidth);
                        staticLayout.draw(canvas);

                        // Translations accumulate for the rest of the drawing, because the canvas
                        // is never saved or restored. Every later offset is relative to the
                        // current origin.
                        canvas.translate(0, (int) (staticLayout.getHeight() + padding));

                        // 展示图片
                        Bitmap picBitmap = BitmapUtils.scaleBitmap(decodeSampledBitmap(downloadFile.getAbsolutePath(), controlWidth), controlWidth, controlWidth);
                        // The product image is decoded near controlWidth, then scaled to a
                        // controlWidth square and drawn at the current origin. If decoding yields
                        // nothing, the area stays white.
                        if (picBitmap != null) {
                            Canvas tempCanvas = canvas;
                            tempCanvas.drawBitmap(picBitmap, 0, 0, controlTextPaint);
                            picBitmap.recycle();
                        }
                        // At 800 px this moves 760, which is the 720 image plus one padding of
                        // gap.
                        canvas.translate(0, bitmap.getWidth() - padding);

                        // 展示文本
                        spanBuilder = new SpanBuilder();
                        // The label and currency sign use the highlight color, and the final price
                        // is drawn at twice the size. The struck-through sale price is added only
                        // when there is a coupon.
                        spanBuilder.appendSpan(HtmlUtils.fromHtml(context, GoodsDisplayHelper.getPriceLabel(context, goods) + "\uffe5"), new ForegroundColorSpan(goodsHighlightBackgroundColor));
                        spanBuilder.appendSpans(HtmlUtils.fromHtml(context, GoodsDisplayHelper.getFinalPriceText(goods)), new ForegroundColorSpan(goodsHighlightBackgroundColor), new RelativeSizeSpan(2f)).append("  ");
                        if(goods.getCouponValue() > 0) {
                            spanBuilder.appendSpans(HtmlUtils.fromHtml(context,"\uffe5" + GoodsDisplayHelper.getSalePriceText(goods)), new ForegroundColorSpan(goodsInfoColor),  new StrikethroughSpan());
                        }
                        staticLayout = createStaticLayout(spanBuilder, controlTextPaint, controlWidth);
                        staticLayout.draw(canvas);

                        // The coupon badge sits at the top right of the price row, level with the
                        // price text.
                        if(goods.getCouponValue() > 0) {
                            Drawable couponDrawable = ContextCompat.getDrawable(context, R.drawable.goods_list_item_coupon_background);
                            if(couponDrawable != null) {
                                Bitmap couponBitmap = Bitmap.createBitmap(couponDrawable.getIntrinsicWidth(), couponDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas tempCanvas = new Canvas(couponBitmap);
                                couponDrawable.draw(tempCanvas);
                                couponBitmap = BitmapUtils.scaleBitmap(couponBitmap, bigFontSize * 20, bigFontSize * 2);
                                if(couponBitmap != null) {
                                    canvas.translate(controlWidth - couponBitmap.getWidth(), padding / 4f);
                                    canvas.drawBitmap(couponBitmap, 0, 0, controlTextPaint);
                                    couponBitmap.recycle();
                                    // 优惠券文字
                                    StaticLayout couponLayout = createStaticLayoutWithAlignment(new SpanBuilder().appendSpan(String.format(context.getString(R.string.goods_list_item_tips_coupon_info), GoodsDisplayHelper.getCouponText(goods)), new ForegroundColorSpan(Color.WHITE)), controlTextPaint, couponBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER);
                                    // Moves down by half the leftover height so the centered
                                    // coupon text sits in the middle of the badge.
                                    canvas.translate(0, (couponBitmap.getHeight() - couponLayout.getHeight()) / 2f);
                                    couponLayout.draw(canvas);
                                    // Undoes both badge translations, returning the origin to the
                                    // start of the price row so the QR offset below is measured
                                    // from there.
                                    canvas.translate(-(controlWidth - couponBitmap.getWidth()), -(padding / 4f + (couponBitmap.getHeight() - couponLayout.getHeight()) / 2f));
                                }
                            }
                        }

                        // At 800 px the code is 160 px square. Its x offset controlWidth -
                        // qrcodeWidth (560) right-aligns it inside the content width.
                        int qrcodeWidth = (int) (canvas.getWidth() / 5f);
                        // 绘制二维码
                        int translateX = controlWidth - qrcodeWidth;
                        // The QR code goes one padding-pair below the price row; staticLayout here
                        // is still the price layout.
                        int translateY = (int) (staticLayout.getHeight() + padding * 2);
                        canvas.translate(translateX, translateY);
                        // 生成二维码
                        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                        // A one-module quiet zone keeps the white border small relative to the
                        // encoder's default.
                        hints.put(EncodeHintType.MARGIN, 1); // 边距
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap qrcodeBitmap = barcodeEncoder.encodeBitmap(qrcodeText, BarcodeFormat.QR_CODE, qrcodeWidth, qrcodeWidth, hints);
                        canvas.drawBitmap(qrcodeBitmap, 0, 0, controlTextPaint);
                        // Moves left by padding and down by half the code minus 1.5 font sizes (80
                        // - 48 = 32 at 800 px), so the two tip lines sit beside the code's middle.
                        canvas.translate(-padding, qrcodeWidth / 2f - bigFontSize * 1.5f);
                        // 写文字
                        controlTextPaint.setTextAlign(Paint.Align.RIGHT);
                        // The first tip is drawn at 1.5x size, and its width is limited to
                        // translateX.
                        staticLayout = createStaticLayout(new SpanBuilder().appendSpans(context.getString(R.string.goods_share_qrcode_tips), new ForegroundColorSpan(goodsInfoColor), new RelativeSizeSpan(1.5f)), controlTextPaint, translateX);
                        staticLayout.draw(canvas);
                        // 写文字
                        canvas.translate(0, bigFontSize * 2f);
                        // The second tip is drawn two font sizes lower at 0.75x size.
                        controlTextPaint.setTextAlign(Paint.Align.RIGHT);
                        staticLayout = createStaticLayout(new SpanBuilder().appendSpans(context.getString(R.string.goods_share_qrcode_tips2), new ForegroundColorSpan(goodsInfoColor), new RelativeSizeSpan(0.75f)), controlTextPaint, translateX);
                        staticLayout.draw(canvas);

                        // Overwrites the downloaded image at cacheFile with the finished poster,
                        // with quality argument 80.
                        BitmapUtils.saveBitmap(bitmap, cacheFile.getAbsolutePath(), 80);
                    }
                }
                // If the download produced no file, nothing was drawn and this returns "".
                return cacheFile.exists() && cacheFile.length() > 0 ? cacheFile.getAbsolutePath() : "";
            } catch (IOException e) {
                // Both handlers only log, and execution falls through to return "".
                LogUtils.error(e, e.getMessage());
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        return "";
    }

    public static StaticLayout createStaticLayout(CharSequence source, TextPaint paint, int width) {
        // Left-aligned shorthand used for the title, price and tip text.
        return createStaticLayoutWithAlignment(source, paint, width, Layout.Alignment.ALIGN_NORMAL);
    }

    public static StaticLayout createStaticLayoutWithAlignment(CharSequence source, TextPaint paint, int width, Layout.Alignment align) {
        // Both branches use a 1.2 line-spacing multiplier, no extra spacing and no font padding,
        // so heights match across API levels. The builder is used from Android 9 onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                    .setAlignment(align)
                    .setLineSpacing(0f, 1.2f)
                    .setIncludePad(false)
                    .build();
        } else {
            return new StaticLayout(source, 0, source.length(), paint, width, align, 1.2f, 0f, false);
        }
    }

    /**
     * Decodes in two passes: bounds first, then a subsampled decode, and an exact scale-down only
     * if the result is still too large. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int imageWidth)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth and outHeight, and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // The target is bounded by imageWidth across and ten times that down, so tall images are
        // limited mainly by width.
        int dstWidth = BitmapUtils.getResizedDimension(imageWidth, imageWidth * 10, srcWidth, srcHeight);
        int dstHeight = BitmapUtils.getResizedDimension(imageWidth * 10, imageWidth, srcHeight, srcWidth);
        options.inJustDecodeBounds = false;
        // These two flags are ignored on Android 5.0 and later.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer is reused by the decoder for this call.
        options.inTempStorage = new byte[16 * 1024];
        // Subsampling happens during decoding, which keeps memory near the target size instead of
        // the full source size.
        options.inSampleSize = BitmapUtils.findBestSampleSize(srcWidth, srcHeight, dstWidth, dstHeight);
        Bitmap desBitmap = BitmapFactory.decodeFile(imagePath, options);
        // A final exact scale is applied only when the sampled bitmap is still larger than the
        // target. The sampled copy is recycled once it has been replaced.
        if (desBitmap != null && (desBitmap.getWidth() > dstWidth || desBitmap.getHeight() > dstHeight)) {
            Bitmap compressBitamp = Bitmap.createScaledBitmap(desBitmap, dstWidth, dstHeight, true);
            desBitmap.recycle();
            desBitmap = compressBitamp;
        }
        return desBitmap;
    }

    public static String getGoodsDetailShareUrl(Context context) {
        String url = AliMamaConfig.getConfig(context, "url_share_goods_detail");
        if(url.indexOf("/") > 0) {
            url = url.substring(0, url.lastIndexOf("/")) + "/" + Md5Utils.md5Hex(System.currentTimeMillis() + "") + "?d=detail";
        }
        return url;
    }

    public static String getGoodsSearchShareUrl(Context context) {
        String url = AliMamaConfig.getConfig(context, "url_share_goods_search_list");
        if(url.indexOf("/") > 0) {
            // Same rewrite as the detail URL but tagged "?d=search". Each call yields a different
            // link because the segment is time-based.
            url = url.substring(0, url.lastIndexOf("/")) + "/" + Md5Utils.md5Hex(System.currentTimeMillis() + "") + "?d=search";
        }
        return url;
    }

    public static String getToolKey(Context mContext) {
        // The tool key comes from a string resource, so it is fixed per build.
        return mContext.getString(R.string.tool_key);
    }

    public static String extractEParam(String url) {
        // Only the part after the first "?" is scanned. A null or empty URL, or one without a
        // query, returns "".
        if(!TextUtils.isEmpty(url) && url.contains("?")) {
            url = url.substring(url.indexOf("?") + 1);
            String[] params = url.split("&");
            for (String param : params) {
                if(param.contains("e=")) {
                    return param.replace("e=", "");
                }
            }
        }
        return "";
    }
}
