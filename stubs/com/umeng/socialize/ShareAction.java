// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): a share to
// one platform, or the share board. share() hands the content to the callback as the SDK does:
// onStart, then onResult when the platform's app is installed (onError when it is not). open()
// shows the board as a list dialog whose entries call the board listener (platforms with their
// SHARE_MEDIA, the app's own buttons with null). The last share or board is kept in lastShare.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    /**
     * The last ShareAction that was shared or opened as a board.
     */
    public static ShareAction lastShare;

    private final Activity activity;
    public SHARE_MEDIA platform;
    public String text;
    public BaseMediaObject media;
    public SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    public final List<SnsPlatform> buttons = new ArrayList<>();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    /**
     * The icon and gray icon are dropped, so the board shows these buttons as text only; the SDK
     * draws them with their icons.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(showWord, keyword, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        lastShare = this;
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        // With no callback nothing is shared at all, whereas the SDK still opens the platform's
        // app.
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        final boolean installed = isInstalled(target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success follows as soon as the app is found installed; the SDK reports a result
                // only after the user finishes or cancels in that app.
                if (installed) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new Throwable(target + " app is not installed"));
                }
            }
        });
    }

    public void open(ShareBoardConfig config) {
        lastShare = this;
        final List<SnsPlatform> entries = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            entries.add(new SnsPlatform(showWord(media), media.name(), media));
        }
        entries.addAll(buttons);
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(entries.get(which), entries.get(which).mPlatform);
                        }
                    }
                });
        // Only the cancel button setting of the config is used; its title, style and other options
        // are ignored here.
        if (config == null || config.isCancelButtonVisible()) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private boolean isInstalled(SHARE_MEDIA media) {
        String packageName;
        switch (media) {
            case QQ:
            case QZONE:
                packageName = "com.tencent.mobileqq";
                break;
            case WEIXIN:
            case WEIXIN_CIRCLE:
                packageName = "com.tencent.mm";
                break;
            case SINA:
                packageName = "com.sina.weibo";
                break;
            case FACEBOOK:
                packageName = "com.facebook.katana";
                break;
            default:
                packageName = "com.twitter.android";
                break;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String showWord(SHARE_MEDIA media) {
        switch (media) {
            case QZONE:
                return "QZone";
            case WEIXIN:
                return "WeChat";
            case WEIXIN_CIRCLE:
                return "WeChat Moments";
            case SINA:
                return "Weibo";
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            default:
                return "QQ";
        }
    }
}
