/*
 * Checks that SocialShareHelper.share2 shows a board whose third entry is WEIXIN. Before the call,
 * sharing is switched on, a WeChat app id is stored through SpUtils, and the com.tencent.mm
 * package is installed. Clicking that entry and draining the main looper must leave
 * ShareAction.lastShare with WEIXIN and the page's link and title. The listener records each
 * callback in one string, so the last assertion checks both the order of start and result and that
 * no error or cancel arrived.
 */
package com.dalviria.easyandroid.util.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.SpUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing a web page: the board's platform gets the page's link and title, the caller the result. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareHelperTest {

    @Test
    public void aPlatformPickedOnTheBoardSharesThePageAndReportsTheResult() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // Both values are stored as the string "1" and an app id before share2 runs, so they are
        // in place when the board is built.
        SpUtils.putString2(activity, "social_enable", "1");
        SpUtils.putString2(activity, "social_weixin_appid", "wx0001");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Robolectric's package manager now reports a package named com.tencent.mm as installed,
        // so a lookup for the WeChat app finds it.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Callbacks are appended in call order, and onStart adds a trailing space, so a start and
        // then a result read "start WEIXIN result WEIXIN".
        final StringBuilder events = new StringBuilder();
        UMShareListener listener = new UMShareListener() {
            public void onStart(SHARE_MEDIA platform) { events.append("start ").append(platform).append(' '); }
            public void onResult(SHARE_MEDIA platform) { events.append("result ").append(platform); }
            public void onError(SHARE_MEDIA platform, Throwable t) { events.append("error ").append(platform); }
            public void onCancel(SHARE_MEDIA platform) { events.append("cancel ").append(platform); }
        };

        SocialShareHelper.share2(activity, new UMWeb("https://example.org/p/7", "Spring sale", "Up to half off", null), listener);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // This is checked before the click so that index 2, which the click below uses, is known
        // to be WEIXIN.
        assertEquals("WEIXIN", ShareAction.lastShare.displayList[2].name());
        shadowOf(board).clickOnItem(2);
        // Work started by the click may be posted to the main looper, so it is drained before the
        // share is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.platform);
        assertEquals("https://example.org/p/7", ShareAction.lastShare.media.toUrl());
        assertEquals("Spring sale", ShareAction.lastShare.media.getTitle());
        assertEquals("start WEIXIN result WEIXIN", events.toString());
    }
}
