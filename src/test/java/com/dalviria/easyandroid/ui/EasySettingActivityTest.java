/*
 * Starts the server through FlowSupport, adds UserMineFragment to a bare EasyActivity, taps its
 * setting row and checks that EasySettingActivity was started. The server's app info is then given
 * verCode 100 before the settings screen is built from that same intent. Tapping the update row
 * must end in the toast that says no update is available.
 */
package com.dalviria.easyandroid.ui;

import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalviria.easyandroid.EasyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import cn.drabevex.android.user.UserMineFragment;
import server.StubServer;

/** The settings screen as the mine page opens it, and its manual update check. */
@RunWith(RobolectricTestRunner.class)
public class EasySettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = FlowSupport.start(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theMinePageOpensItAndItsUpdateRowAsksTheServer() throws Exception {
        EasyActivity host = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist before the setting row is looked
        // up and tapped.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserMineFragment()).commitNow();
        tap(host.findViewById(R.id.user_mine_setting));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EasySettingActivity.class.getName(), opened.getComponent().getClassName());

        // This version is the newest the server has.
        server.common.appInfo.addProperty("verCode", 100);
        // The settings screen is built from the intent the mine page sent, and only after the
        // server's version is set.
        EasySettingActivity settings = Robolectric.buildActivity(EasySettingActivity.class, opened).setup().get();
        tap(settings.findViewById(R.id.easy_setting_update));
        // waitFor takes a label and a condition; the condition holds once the latest toast equals
        // the tips_check_update_no text.
        waitFor("the answer", () -> app.getString(R.string.tips_check_update_no).equals(ShadowToast.getTextOfLatestToast()));
    }
}
