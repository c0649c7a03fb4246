/*
 * Opens a share flow for text, a link and images, launches profile, chat and group pages in other
 * installed apps by package name, and composes a bitmap with a QR code drawn onto it. share either
 * shows a Umeng share board or goes straight to shareToPlatform, which loads images on an IO
 * thread and hands them to a system chooser on the main thread. buildShareText produces the text
 * used for clipboard copies and for EXTRA_TEXT. Some behaviour depends on values read through
 * SpUtils and AliMamaConfig, such as an optional topic, whether the link is appended, and default
 * account ids.
 */
package com.dalviria.easyandroid.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.qrcode.QrCodeUtils;
import com.dalviria.easyandroid.util.encryption.Md5Utils;
import com.dalviria.easyandroid.util.res.DimensionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Stateless helpers; every member is static and each call takes the activity it works on.
 */
public class ShareUtils {

    /**
     * Request codes passed to startActivityForResult and executeWithRequestCode, so a caller's
     * onActivityResult can tell which launch a result belongs to; they must stay distinct from
     * each other.
     */
    public final static int REQUEST_SHARE = 10061;
    public final static int REQUEST_QQ_CHAT = 10062;
    public final static int REQUEST_QQ_CARD = 10063;
    public final static int REQUEST_QQ_GROUP = 10064;
    public final static int REQUEST_WEIXIN = 10065;
    public final static int REQUEST_WEIBO = 10066;

    /**
     * imageUrls may be null or empty; a null list is treated as zero images when the board's
     * platform list is built.
     */
    public static void share(EasyActivity activity, String content, String url, List<String> imageUrls) {
        LoadingDialogFragment.dismiss(activity);

        // The board is skipped only when the manifest UMENG_CHANNEL meta-data equals "google"
        // (ignoring case) and the stored "umeng_share_for_google" flag is not "1"; that case goes
        // directly to the system chooser with no target platform.
        if ("google".equalsIgnoreCase(PackageUtil.getMetaDataValue(activity, "UMENG_CHANNEL"))
                && !TextUtils.equals(SpUtils.getString2(activity, "umeng_share_for_google", ""), "1")) {
            shareToPlatform(activity, content, url, imageUrls, null);
        } else {
            ShareAction action = new ShareAction(activity).withText(content)
                    .setDisplayList(getShareMediaList(activity, imageUrls == null ? 0 : imageUrls.size()));

            // The copy-link button appears only for a non-empty http or https URL, so a local or
            // malformed url gets no button.
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                // The fourth argument is the keyword that the click callback matches through
                // snsPlatform.mKeyword; it must stay equal to the string compared below or the
                // button does nothing.
                action.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link",
                        "social_copy_link");
            }

            if (imageUrls != null && imageUrls.size() > 0) {
                action.addButton(activity.getString(R.string.social_save_image), "social_save_image",
                        "social_save_image", "social_save_image");
            }

            // The "more" button is always added and leads to the unfiltered system chooser.
            action.addButton(activity.getString(R.string.social_more), "social_more",
                    "social_more", "social_more");

            action.setShareboardclickCallback(new ShareBoardlistener() {

                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // A non-null share_media means a built-in platform was tapped; the share text
                    // is copied with an empty toast message before the platform intent is built,
                    // so the user can paste it if the target app drops EXTRA_TEXT.
                    if (share_media != null) {
                        ClipboardUtils.copyText(activity, buildShareText(activity, content, url), "");
                        shareToPlatform(activity, content, url, imageUrls, share_media);
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_copy_link")) {
                        ClipboardUtils.copyText(activity,
                                buildShareText(activity, content, url), activity.getString(R.string.social_copy_link_success));
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_save_image")) {
                        saveImages(activity, imageUrls);
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                        shareToPlatform(activity, content, url, imageUrls, null);
                    }
                }
            });

            // Hiding the cancel button leaves dismissal to the board's own behaviour.
            action.open(new ShareBoardConfig().setCancelButtonVisibility(false));
        }
    }

    /**
     * Returns false without launching when no name is passed or configured under "weixin_name", or
     * when com.tencent.mm is not installed; otherwise it returns the result of
     * executeWithRequestCode.
     */
    public static boolean openWeixin(EasyActivity activity, String weixinName) {
        if (TextUtils.isEmpty(weixinName)) {
            weixinName = AliMamaConfig.getConfig(activity, "weixin_name");
        }

        if (!TextUtils.isEmpty(weixinName) && PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            // The name goes to the clipboard with an empty message before the app opens, so the
            // user can paste it into the app's search.
            ClipboardUtils.copyText(activity, weixinName, "");

            return EasyTypeAction.executeWithRequestCode(activity, "微信", "app",
                    "com.tencent.mm", "", REQUEST_WEIXIN);
        }

        return false;
    }

    /**
     * An empty weiboId falls back to the "weibo_id" config value; the launch needs both a
     * non-empty id and the com.sina.weibo package.
     */
    public static boolean openWeiboProfile(EasyActivity activity, String weiboId) {
        if (TextUtils.isEmpty(weiboId)) {
            weiboId = AliMamaConfig.getConfig(activity, "weibo_id");
        }

        if (!TextUtils.isEmpty(weiboId) && PackageUtils.isPackageInstalled(activity, "com.sina.weibo")) {
            // The "class" type targets the named activity directly, with the package and uid
            // passed in the query-style extra string.
            return EasyTypeAction.executeWithRequestCode(activity, "", "class",
                    "com.sina.weibo.page.ProfileInfoActivity",
                    "pkgname=com.sina.weibo&uid=" + weiboId, REQUEST_WEIBO);
        }

        return false;
    }

    /**
     * An empty qqNumber falls back to the "qq_number" config value, and the number is placed in
     * the uin parameter of the card URI by String.format.
     */
    public static boolean openQqCard(EasyActivity activity, String qqNumber) {
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = AliMamaConfig.getConfig(activity, "qq_number");
        }

        if (!TextUtils.isEmpty(qqNumber) && PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            return EasyTypeAction.executeWithRequestCode(activity, "", "action",
                    String.format("mqqapi://card/show_pslcard?src_type=internal&source=sharecard&version=1&uin=%s", qqNumber),
                    "pkgname=com.tencent.mobileqq", REQUEST_QQ_CARD);
        }

        return false;
    }

    /**
     * Uses the same "qq_number" fallback and install check as openQqCard but opens a chat URI, and
     * reports the result under REQUEST_QQ_CHAT.
     */
    public static boolean openQqChat(EasyActivity activity, String qqNumber) {
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = AliMamaConfig.getConfig(activity, "qq_number");
        }

        if (!TextUtils.isEmpty(qqNumber) && PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            return EasyTypeAction.executeWithRequestCode(activity, "", "action",
                    String.format("mqqwpa://im/chat?chat_type=wpa&version=1&uin=%s", qqNumber),
                    "pkgname=com.tencent.mobileqq", REQUEST_QQ_CHAT);
        }

        return false;
    }

    /**
     * An empty group falls back to "qq_group_number" from config; the group key is then looked up
     * under "qq_group_key_" plus the resolved group.
     */
    public static boolean openQqGroup(EasyActivity activity, String group) {
        if (TextUtils.isEmpty(group)) {
            group = AliMamaConfig.getConfig(activity, "qq_group_number");
        }

        String groupKey = AliMamaConfig.getConfig(activity, "qq_group_key_" + group);
        if (!TextUtils.isEmpty(group) && PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            // When a key is configured, the launch uses a URI that carries the key in a
            // URL-encoded query; otherwise it opens the group card by its number. Both paths
            // report under REQUEST_QQ_GROUP.
            if (!TextUtils.isEmpty(groupKey)) {
                String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey;
                return EasyTypeAction.executeWithRequestCode(activity, "", "action",
                        url,
                        "pkgname=com.tencent.mobileqq", REQUEST_QQ_GROUP);
            } else {
                String url = "mqqapi://card/show_pslcard?src_type=internal&source=qrcode&version=1&card_type=group&uin=" + group;
                return EasyTypeAction.executeWithRequestCode(activity, "", "action", url,
                        "pkgname=com.tencent.mobileqq", REQUEST_QQ_GROUP);
            }
        }

        return false;
    }

    /**
     * Uses gravity -2, which drops to the default branch and puts the QR block below the image,
     * with 20 dp padding on a white background.
     */
    public static Bitmap drawWithQrCodeDefault(Context context, String qrcodeText, String qrcodeDesc, Bitmap source) {
        return drawWithQrCode(context, qrcodeText, qrcodeDesc, source, -2, DimensionUtils.dpToPx(context, 20), Color.WHITE);
    }

    /**
     * @param gravity 2 二维码在上方, 1 覆盖在顶部, -1 覆盖在底部, 其他 在下方
     */
    public static Bitmap drawWithQrCode(Context context, String qrcodeText, String qrcodeDesc, Bitmap source, int gravity, int qrcodePadding, int background) {
        // The QR block is built at the source width, so the two bitmaps line up horizontally and
        // both are drawn at x = 0.
        Bitmap qrcode = QrCodeUtils.createTitledQrBitmap(context, qrcodeDesc, qrcodeText, source.getWidth(), qrcodePadding, background);


        int width = source.getWidth();
        // Overlay gravities (1 and -1) keep the source height; every other value adds the QR
        // height. For example, a 1080x1920 source with a 400 px QR block gives 1920 for gravity 1
        // or -1 and 2320 otherwise.
        int height = Math.abs(gravity) == 1 ? source.getHeight() : source.getHeight() + qrcode.getHeight();
        int mdLeft = 0;
        // Only gravity 2 shifts the source down, by the QR height, so the QR block fills the top
        // band.
        int mdTop = gravity == 2 ? qrcode.getHeight() : 0;
        int qrcodeLeft = 0;
        // The QR top is 0 for gravity 2 or 1, and source height minus QR height for -1 (1920 - 400
        // = 1520 in the example). Any other gravity places it at the source height, which is 1920,
        // directly under the image.
        int qrcodeTop = gravity != 2 && gravity != 1 ? gravity == -1 ? source.getHeight() - qrcode.getHeight() : source.getHeight() : 0;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill colour shows wherever neither bitmap covers the canvas; with the QR block built
        // at source width this leaves no visible gaps.
        canvas.drawColor(background);
        canvas.drawBitmap(source, mdLeft, mdTop, new Paint());
        canvas.drawBitmap(qrcode, qrcodeLeft, qrcodeTop, new Paint());

        // Both inputs are recycled, so the caller must not draw or reuse source after this call;
        // only the returned bitmap stays valid.
        source.recycle();
        qrcode.recycle();
        return bitmap;
    }

    /**
     * Builds plain text from an optional stored topic, the title and the url. With topic T, title
     * H and url U the result is "#T# H \nU". The url is dropped when "share_with_link" is stored
     * as anything other than "1", and any empty part is skipped.
     */
    public static String buildShareText(Context context, String title, String url) {
        SpanBuilder spanBuilder = new SpanBuilder();

        String topic = SpUtils.getString2(context, "share_topic", "");
        if (!TextUtils.isEmpty(topic)) {
            spanBuilder.append("#" + topic + "# ");
        }

        if (!TextUtils.isEmpty(title)) {
            spanBuilder.append(title + " \n");
        }

        // The stored flag defaults to "1", so the link is included unless it has been turned off
        // explicitly.
        if (!TextUtils.isEmpty(url) && TextUtils.equals(SpUtils.getString2(context, "share_with_link", "1"), "1")) {
            spanBuilder.append(url);
        }

        return spanBuilder.toString();
    }

    /**
     * Returns QQ, QZONE and WEIXIN for zero or negative counts, and adds WEIXIN_CIRCLE and SINA
     * when there is at least one image; the list order is the board's display order.
     */
    public static SHARE_MEDIA[] getShareMediaList(Context context, int imageCount) {
        List<SHARE_MEDIA> shareMediaList = new ArrayList<>();

        shareMediaList.add(SHARE_MEDIA.QQ);
        shareMediaList.add(SHARE_MEDIA.QZONE);
        shareMediaList.add(SHARE_MEDIA.WEIXIN);
        if (imageCount > 0) {
            shareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareMediaList.add(SHARE_MEDIA.SINA);
        }

        return shareMediaList.toArray(new SHARE_MEDIA[shareMediaList.size()]);
    }

    /**
     * The weixin parameter is the target platform of any kind; null means no component is set and
     * the chooser lists every app that can take the intent.
     */
    public static void shareToPlatform(EasyActivity activity, String content, String url, List<String> imageUrls, SHARE_MEDIA weixin) {
        ToastUtils.showToast(activity, R.string.social_share_start);

        // The single emitted value only starts the chain; map runs on the IO scheduler because it
        // can perform blocking HTTP downloads, and the result is delivered on the main thread.
        Observable.just(1)
                .map(new Function<Integer, ArrayList<Uri>>() {
                    @Override
                    public ArrayList<Uri> apply(Integer integer) throws Throwable {
                        ArrayList<Uri> sList = new ArrayList<>();
                        if (imageUrls != null && imageUrls.size() > 0) {
                            ArrayList<Uri> tempList = new ArrayList<>();
                            // Entries are read back to front and reversed again below, so the Uri
                            // list keeps the order of imageUrls. Empty entries, failed saves and
                            // null Uris are dropped, so the list can be shorter than the input.
                            for (int i = imageUrls.size() - 1; i >= 0; i--) {
                                String imageUrl = imageUrls.get(i);
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    if (URLUtil.isNetworkUrl(imageUrl)) {
                                        // Downloads synchronously; an exception here ends the
                                        // chain in the error consumer, which shows the exception's
                                        // message.
                                        Response response = EasyHttp.get(activity).url(imageUrl).execute();
                                        // The cached file is named by the MD5 of the URL, so the
                                        // same URL maps to the same file. It gets a .png suffix
                                        // only when the URL ends in "png" and .jpg in all other
                                        // cases.
                                        File bitmapFile = FileDownloadUtils.saveFile(activity, response, CacheDir.getDotImgDir(activity), Md5Utils.md5Hex(imageUrl) + (imageUrl.endsWith("png") ? ".png" : ".jpg"));
                                        if (bitmapFile != null && bitmapFile.exists()) {
                                            Uri fileUri = BitmapUtils.fileToUri(activity, bitmapFile);
                                            if (fileUri != null)
                                                tempList.add(fileUri);
                                        }
                                    } else {
                                        // Any value that is not an http or https URL is treated as
                                        // a local file path.
                                        Uri fileUri = BitmapUtils.fileToUri(activity, new File(imageUrl));
                                        if (fileUri != null)
                                            tempList.add(fileUri);
                                    }
                                }
                            }
                            // 恢复原始顺序
                            for (int i = tempList.size() - 1; i >= 0; i--) {
                                sList.add(tempList.get(i));
                            }
                        }
                        return sList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Uri>>() {
                    @Override
                    public void accept(ArrayList<Uri> sList) throws Throwable {
                        LoadingDialogFragment.dismiss(activity);

                        Intent intent = new Intent();
                        // Read permission lets the receiving app open the content Uris attached in
                        // EXTRA_STREAM.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // With at least one image the intent is a multi-image send that also
                        // carries the text; with none it becomes a plain-text send.
                        if (sList.size() > 0) {
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("image/*");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sList);// 设置要分享的文件
                            intent.putExtra(Intent.EXTRA_TEXT, buildShareText(activity, content, url));
                            intent.putExtra("Kdescription", buildShareText(activity, content, url));
                        } else {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, buildShareText(activity, content, url));
                        }

                        // The resolve check runs on the generic intent before any component is
                        // set, so it cannot tell whether the chosen target app is present; the
                        // per-platform install checks below handle that.
                        if (!ActivityUtils.canResolveIntent(activity, intent)) {
                            return;
                        }

                        // Each platform branch sets an explicit component and returns with a
                        // not-installed toast when its package is missing; a platform with no
                        // branch keeps the generic intent.
                        if (weixin != null) {
                            if (weixin == SHARE_MEDIA.QQ) {
                                ComponentName qqComponent = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                intent.setComponent(qqComponent);
                                if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                                    ToastUtils.showToast(activity, R.string.social_qq_not_install);
                                    return;
                                }
                            } else if (weixin == SHARE_MEDIA.QZONE) {
                                ComponentName qzoneComponent = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                                intent.setComponent(qzoneComponent);
                                if (!PackageUtils.isPackageInstalled(activity, "com.qzone")) {
                                    ToastUtils.showToast(activity, R.string.social_qzone_not_install);
                                    return;
                                }
                            } else if (weixin == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                // With images and an installed version at or above the threshold,
                                // the action becomes a single send and EXTRA_STREAM is overwritten
                                // with only the first Uri, so only that image is shared. With no
                                // images the text-share component is used instead.
                                if (sList != null && sList.size() > 0) {
                                    long version = PackageUtil.getVersionCode(activity, "com.tencent.mm", 16384);
                                    if (version >= 1380) {
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, sList.get(0));
                                    }
                                    ComponentName weixinComponent = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                                    intent.setComponent(weixinComponent);
                                } else {
                                    ComponentName weixinComponent = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                    intent.setComponent(weixinComponent);
                                }
                                if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                                    ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                                    return;
                                }
                            } else if (weixin == SHARE_MEDIA.WEIXIN) {
                                ComponentName weixinComponent = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(weixinComponent);
                                if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                                    ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                                    return;
                                }
                            } else if (weixin == SHARE_MEDIA.SINA) {
                                // Images go to the composer component and text-only shares to a
                                // different dispatcher component within the same package.
                                if (sList != null && sList.size() > 0) {
                                    ComponentName sinaComponent = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
                                    intent.setComponent(sinaComponent);
                                } else {
                                    ComponentName sinaComponent = new ComponentName("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher");
                                    intent.setComponent(sinaComponent);
                                }
                                if (!PackageUtils.isPackageInstalled(activity, "com.sina.weibo")) {
                                    ToastUtils.showToast(activity, R.string.social_weibo_not_install);
                                    return;
                                }
                            }
                        }

                        // The intent is still wrapped in a chooser even when a component is set,
                        // and the result arrives under REQUEST_SHARE.
                        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.social_title)), REQUEST_SHARE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismiss(activity);
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Applies the same download and path-to-Uri pipeline as shareToPlatform on the IO thread,
     * keeping the input order and dropping failed entries.
     */
    public static void saveImages(EasyActivity activity, List<String> imageUrls) {
        Observable.just(1)
                .map(new Function<Integer, ArrayList<Uri>>() {
                    @Override
                    public ArrayList<Uri> apply(Integer integer) throws Throwable {
                        ArrayList<Uri> sList = new ArrayList<>();
                        if (imageUrls != null && imageUrls.size() > 0) {
                            ArrayList<Uri> tempList = new ArrayList<>();
                            for (int i = imageUrls.size() - 1; i >= 0; i--) {
                                String imageUrl = imageUrls.get(i);
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    if (URLUtil.isNetworkUrl(imageUrl)) {
                                        // Network images are saved into CacheDir.getDotImgDir
                                        // under their MD5-based names; local paths are only
                                        // converted to Uris and not copied.
                                        Response response = EasyHttp.get(activity).url(imageUrl).execute();
                                        File bitmapFile = FileDownloadUtils.saveFile(activity, response, CacheDir.getDotImgDir(activity), Md5Utils.md5Hex(imageUrl) + (imageUrl.endsWith("png") ? ".png" : ".jpg"));
                                        if (bitmapFile != null && bitmapFile.exists()) {
                                            Uri fileUri = BitmapUtils.fileToUri(activity, bitmapFile);
                                            if (fileUri != null)
                                                tempList.add(fileUri);
                                        }
                                    } else {
                                        Uri fileUri = BitmapUtils.fileToUri(activity, new File(imageUrl));
                                        if (fileUri != null)
                                            tempList.add(fileUri);
                                    }
                                }
                            }
                            // 恢复原始顺序
                            for (int i = tempList.size() - 1; i >= 0; i--) {
                                sList.add(tempList.get(i));
                            }
                        }
                        return sList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Uri>>() {
                    @Override
                    public void accept(ArrayList<Uri> sList) throws Throwable {
                        // The success toast shows once the pipeline completes, even when the list
                        // was null or every entry was dropped.
                        LoadingDialogFragment.dismiss(activity);
                        ToastUtils.showToast(activity, R.string.social_save_image_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Any download or file error ends here, and its message is shown as a
                        // toast.
                        LoadingDialogFragment.dismiss(activity);
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });

    }
}
