/*
 * Shares a media object (web link, image, video or music) either through the share SDK (UMShareAPI
 * and ShareAction) or through the ShareUtils system share path. share2 opens a share board whose
 * platforms come from getDisplayPlatforms, plus copy-link and "more" buttons. A tapped platform
 * goes to shareToPlatform, which uses the SDK only when the "social_enable" config is "1" and the
 * platform has an app id; otherwise it hands the built text and thumbnail paths to ShareUtils.
 * initPlatformConfig pushes configured ids, secrets and file provider authorities into
 * PlatformConfig, while onActivityResult2 and release2 forward activity events to UMShareAPI.
 * Settings come from AliMamaConfig and SpUtils.
 */
package com.dalviria.easyandroid.util.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.share.ShareUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import java.util.ArrayList;
import java.util.List;

public class SocialShareHelper {

    // A platform is usable only when its app id is configured
    public static boolean isPlatformAvailable(Context context, SHARE_MEDIA share_media) {
        // QQ and QZONE share one id, as do WEIXIN and WEIXIN_CIRCLE; any platform outside the five
        // groups checked here falls through to true.
        if ((share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE)
                && TextUtils.isEmpty(AliMamaConfig.getConfig(context, "social_qq_appid"))) {
            return false;
        }
        if ((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE)
                && TextUtils.isEmpty(AliMamaConfig.getConfig(context, "social_weixin_appid"))) {
            return false;
        }
        if (share_media == SHARE_MEDIA.SINA && TextUtils.isEmpty(AliMamaConfig.getConfig(context, "social_sina_appid"))) {
            return false;
        }
        if (share_media == SHARE_MEDIA.FACEBOOK && TextUtils.isEmpty(AliMamaConfig.getConfig(context, "social_facebook_appid"))) {
            return false;
        }
        if (share_media == SHARE_MEDIA.TWITTER && TextUtils.isEmpty(AliMamaConfig.getConfig(context, "social_twitter_appid"))) {
            return false;
        }
        return true;
    }

    /**
     * On a missing app this shows a not-installed toast before returning false, so every caller
     * gives user feedback as a side effect. Platforms outside the five checked groups return true
     * without any package lookup.
     */
    public static boolean isPlatformInstalled(Context context, SHARE_MEDIA share_media) {
        if ((share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) && !PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            ToastUtils.showToast(context, R.string.social_qq_not_install);
            return false;
        }
        if ((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) && !PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(context, R.string.social_weixin_not_install);
            return false;
        }
        if (share_media == SHARE_MEDIA.SINA && !PackageUtils.isPackageInstalled(context, "com.sina.weibo")) {
            ToastUtils.showToast(context, R.string.social_weibo_not_install);
            return false;
        }
        if (share_media == SHARE_MEDIA.FACEBOOK && !PackageUtils.isPackageInstalled(context, "com.facebook.katana")) {
            ToastUtils.showToast(context, R.string.social_facebook_not_install);
            return false;
        }
        if (share_media == SHARE_MEDIA.TWITTER && !PackageUtils.isPackageInstalled(context, "com.twitter.android")) {
            ToastUtils.showToast(context, R.string.social_twitter_not_install);
            return false;
        }
        return true;
    }

    /**
     * A non-null listener is returned unchanged; only for null is a default built, which toasts on
     * start, toasts the error text followed by the throwable's message on error, and ignores
     * result and cancel.
     */
    public static UMShareListener getShareListener(final Context context, UMShareListener umShareListener) {
        return umShareListener == null ? new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                ToastUtils.showToast(context, R.string.social_share_start);
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastUtils.showToastText(context, context.getString(R.string.social_share_error) + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }

        } : umShareListener;
    }

    public static void getPlatformInfo2(Activity activity, SHARE_MEDIA share_media, UMAuthListener umAuthListener) {
        // When the activity or platform is null, or the app is not installed, the request is
        // skipped and umAuthListener is never called by this method; only the install check's
        // toast appears.
        if (activity != null && share_media != null && isPlatformInstalled(activity, share_media)) {
            UMShareAPI.get(activity)
                    .getPlatformInfo(activity, share_media, umAuthListener);
        }
    }

    /**
     * Appends to the stored "share_url" base a path segment made from the MD5 hex of the current
     * millis, so each call yields a different path, then adds d=share, the "userId" cookie of the
     * server URL as uid, and the package name. The final string is whatever EasyHttp's builder
     * renders.
     */
    public static String getShareUrl(Context context) {
        return EasyHttp.getUrl(context,
                SpUtils.getString2(context, "share_url", "http://share.example") + "/"
                        + Md5Utils.md5Hex(System.currentTimeMillis() + "") + "?d=share")
                .param("uid", EasyHttpCookie.getCookie(AppRemoteConfig.getServerUrl(context), "userId"))
                .param("pkgname", context.getPackageName()).toString();
    }

    public static String getShareDescription(Context context) {
        return AliMamaConfig.getConfig(context, "social_share_description");
    }

    /**
     * The image source is the thumb of a UMWeb or the object itself when it is a UMImage; any
     * other type or null gives null. The result is either a one-element list or null, never an
     * empty list.
     */
    public static List<String> getThumbImagePaths(Context context, BaseMediaObject shareMediaObject) {
        UMImage umImage = null;
        if (shareMediaObject instanceof UMWeb && shareMediaObject.getThumbImage() != null) {
            umImage = shareMediaObject.getThumbImage();
        } else if (shareMediaObject instanceof UMImage) {
            umImage = (UMImage) shareMediaObject;
        }
        // A file image wins over a URL image, but only when the file exists; a URL counts only if
        // URLUtil accepts it as http or https.
        if (umImage != null && umImage.asFileImage() != null && umImage.asFileImage().exists()) {
            List<String> imagePaths = new ArrayList<>();
            imagePaths.add(umImage.asFileImage().getAbsolutePath());
            return imagePaths;
        } else if (umImage != null && umImage.asUrlImage() != null && URLUtil.isNetworkUrl(umImage.asUrlImage())) {
            List<String> imagePaths = new ArrayList<>();
            imagePaths.add(umImage.asUrlImage());
            return imagePaths;
        }
        return null;
    }

    /**
     * QQ, QZONE and WEIXIN are always listed, and WEIXIN_CIRCLE and SINA are added only when at
     * least one thumbnail exists. For example, a count of 0 gives 3 entries, while 1 gives 5.
     */
    public static SHARE_MEDIA[] getDisplayPlatforms(Context context, int thumbImageCounts) {
        List<SHARE_MEDIA> share_medias = new ArrayList<>();

        share_medias.add(SHARE_MEDIA.QQ);
        share_medias.add(SHARE_MEDIA.QZONE);

        share_medias.add(SHARE_MEDIA.WEIXIN);
        if (thumbImageCounts > 0) {
            share_medias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            share_medias.add(SHARE_MEDIA.SINA);
        }

        return share_medias.toArray(new SHARE_MEDIA[share_medias.size()]);
    }

    /**
     * Builds the text in this order: "#topic# " when a topic is stored, the title and the
     * description each followed by " \n", then the URL for a UMWeb. For example, topic T, title A,
     * no description and a UMWeb with url U give "#T# A \nU". A null object yields the empty
     * builder's text.
     */
    public static String buildShareText(Context context, BaseMediaObject shareMediaObject) {
        SpanBuilder builder = new SpanBuilder();
        if (shareMediaObject != null) {

            String shareTopic = SpUtils.getString2(context, "share_topic", "");
            if (!TextUtils.isEmpty(shareTopic)) {
                builder.appendText("#" + shareTopic + "# ");
            }
            if (!TextUtils.isEmpty(shareMediaObject.getTitle())) {
                builder.appendText(shareMediaObject.getTitle() + " \n");
            }
            if (!TextUtils.isEmpty(shareMediaObject.getDescription())) {
                builder.appendText(shareMediaObject.getDescription() + " \n");
            }

            // The link is kept by default, because a missing "share_with_link" reads as "1"; any
            // other stored value drops it.
            if (shareMediaObject instanceof UMWeb
                    && TextUtils.equals(SpUtils.getString2(context, "share_with_link", "1"), "1")) {
                builder.appendText(shareMediaObject.toUrl());
            }
        }
        return builder.toString();
    }

    public static String getShareTitle(Context context) {
        return AliMamaConfig.getConfig(context, "social_share_title");
    }

    /**
     * Turns on auth for user-info requests, then registers QQ/QZone, WeChat and Weibo ids with
     * their secrets and a "<package>.fileprovider" authority. Facebook and Twitter get no
     * PlatformConfig entry here.
     */
    public static void initPlatformConfig(Context context) {
        UMShareAPI.get(context).setShareConfig(
                new UMShareConfig().isNeedAuthOnGetUserInfo(true)
        );
        PlatformConfig.setQQZone(AliMamaConfig.getConfig(context, "social_qq_appid"),
                AliMamaConfig.getConfigSecret(context, "social_qq_appsecret"));
        PlatformConfig.setQQFileProvider(context.getPackageName() + ".fileprovider");

        PlatformConfig.setWeixin(AliMamaConfig.getConfig(context, "social_weixin_appid"),
                AliMamaConfig.getConfigSecret(context, "social_weixin_appsecret"));
        PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");

        PlatformConfig.setSinaWeibo(AliMamaConfig.getConfig(context, "social_sina_appid"),
                AliMamaConfig.getConfigSecret(context, "social_sina_appsecret"),
                "https://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setSinaFileProvider(context.getPackageName() + ".fileprovider");
    }

    /**
     * Passes the result through to the share SDK; a null activity makes this a no-op.
     */
    public static void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {

        if (activity != null) {
            UMShareAPI.get(activity)
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null activity is ignored; otherwise the SDK instance for this activity is released.
     */
    public static void release2(Activity activity) {
        if (activity != null) {
            UMShareAPI.get(activity).release();
        }
    }

    public static void share2(final EasyActivity activity, final BaseMediaObject shareMediaObject,
                              final UMShareListener umShareListener) {
        // Thumbnail paths are computed once and reused both to size the board's platform list and
        // for the "more" fallback.
        LoadingDialogFragment.dismiss(activity);
        final List<String> thumbImagePaths = getThumbImagePaths(activity, shareMediaObject);

        // For the channel name checked here, the SDK board is skipped unless the
        // "umeng_share_for_google" switch is exactly "1". The built text and thumbnails then go
        // straight to ShareUtils with no target platform.
        if ("google".equalsIgnoreCase(PackageUtil.getMetaDataValue(activity, "UMENG_CHANNEL"))
                && !TextUtils.equals(SpUtils.getString2(activity, "umeng_share_for_google", ""), "1")) {
            ShareUtils.shareToPlatform(activity,
                    buildShareText(activity, shareMediaObject),
                    null, thumbImagePaths, null);
            return;
        }

        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(SocialShareHelper.getDisplayPlatforms
                        (activity, thumbImagePaths != null ? thumbImagePaths.size() : 0))
                .withText(shareMediaObject.getTitle());
        // The copy-link button is offered only for web objects, since only they carry a URL for
        // buildShareText to append.
        if (shareMediaObject instanceof UMWeb) {
            shareAction.addButton(activity.getString(R.string.social_copy_link),
                    "social_copy_link", "social_copy_link",
                    "social_copy_link");
        }
        shareAction.addButton(activity.getString(R.string.social_more),
                "social_more", "social_more",
                "social_more").setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A null share_media is treated as a tap on one of the custom buttons, which are
                // told apart by the keyword registered with addButton above.
                if (share_media != null) {
                    shareToPlatform(activity, share_media, shareMediaObject, umShareListener);
                } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_copy_link")) {

                    // Copies the same text the fallback share would send, including the link when
                    // allowed, and shows the success message.
                    ClipboardUtils.copyText(activity, buildShareText(activity, shareMediaObject),
                            activity.getString(R.string.social_copy_link_success));
                } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                    ShareUtils.shareToPlatform(activity, buildShareText(activity, shareMediaObject),
                            null, thumbImagePaths, null);
                }
            }
        }).open(new ShareBoardConfig()
                .setCancelButtonVisibility(false));
    }

    public static void shareToPlatform(final EasyActivity activity,
                                       SHARE_MEDIA platform, BaseMediaObject shareMediaObject,
                                       UMShareListener umShareListener) {
        // When sharing is disabled or the platform lacks an app id, everything goes to ShareUtils
        // with the platform passed along instead of through the SDK.
        if (TextUtils.equals(AliMamaConfig.getConfig(activity, "social_enable"), "1")
                && isPlatformAvailable(activity, platform)) {
            ShareAction shareAction = new ShareAction(activity)
                    .setPlatform(platform)
                    .setCallback(getShareListener(activity, umShareListener));
            // With a null object, or a type other than the four handled here, the action is built
            // but share() is never called.
            if (shareMediaObject != null) {
                if (shareMediaObject instanceof UMWeb) {
                    if (platform == SHARE_MEDIA.SINA) {
                        // Weibo gets the thumb image with the full share text instead of a web link
                        shareAction.withMedia(shareMediaObject.getThumbImage())
                                .withText(buildShareText(activity, shareMediaObject)).share();
                    } else {
                        // Every platform except Weibo receives the web object itself, with only
                        // the title as text.
                        shareAction.withMedia((UMWeb) shareMediaObject)
                                .withText(shareMediaObject.getTitle()).share();
                    }
                } else if (shareMediaObject instanceof UMImage) {
                    shareAction.withMedia((UMImage) shareMediaObject)
                            .withText(shareMediaObject.getTitle()).share();
                } else if (shareMediaObject instanceof UMVideo) {
                    shareAction.withMedia((UMVideo) shareMediaObject)
                            .withText(shareMediaObject.getTitle()).share();
                } else if (shareMediaObject instanceof UMusic) {
                    shareAction.withMedia((UMusic) shareMediaObject)
                            .withText(shareMediaObject.getTitle()).share();
                }
            }

        } else {
            ShareUtils.shareToPlatform(activity,
                    buildShareText(activity, shareMediaObject),
                    null, getThumbImagePaths(activity, shareMediaObject), platform);
        }
    }
}
