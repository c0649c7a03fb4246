/*
 * Checks the reward-video exchange on UserVipInfoActivity against a local StubServer, with user
 * 888 saved on the server and in the session. Preferences turn ads on and give only GDT app and
 * reward ids. After the goods load, no reward is recorded. A tap on the exchange button must bring
 * the reward toast, one reward record for 888 with its source, type and amount, and a server VIP
 * expiry of tomorrow. After a pause and resume the screen must show that date.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import server.StubServer;
import server.UserAccountApi;

/** The VIP screen's "watch a video" exchange: a completed reward video is reported and grants VIP. */
@RunWith(RobolectricTestRunner.class)
public class UserVipRewardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        SpUtils.putString2(app, "server_url", server.getUrl());
        // ClickUtils keeps the last tap's time across tests, while Robolectric's clock restarts.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE keeps the current time minus the last tap from overflowing while
        // still lying far in the past.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        // as preload stores the remote config: ads on, a store version other than this one, GDT only
        SpUtils.putString2(app, "show_ad", "1");
        SpUtils.putString2(app, "store_vercode", "-1");
        SpUtils.putString2(app, "ad_plus_app_id_GDT", "appGDT");
        SpUtils.putString2(app, "ad_plus_reward_id_GDT", "rewardGDT");
        SpUtils.putString2(app, "ad_plus_ad_percent_reward_ad", "GDT:100");
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "888";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("tok888", user.userId);
        // The session is parsed from the server's JSON with token "tok888", which the server maps
        // back to 888.
        UserSession.saveUser(app, GsonHelper.fromJson2(server.user.userJson(user, "tok888").toString(), UserBase.class));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * At most 150 rounds of 20 ms sleeps with main-looper idles, about 3 seconds; a timeout
     * reports the last toast.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    @Test
    public void aCompletedRewardVideoIsReportedForTheUserAndGrantsAVipDay() throws Exception {
        ActivityController<UserVipInfoActivity> screen = Robolectric.buildActivity(UserVipInfoActivity.class).setup();
        UserVipInfoActivity vip = screen.get();
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.user_vip_recyclerview1)).getAdapter().getItemCount() == 3);
        // the video loaded by loadData is only preloaded: nothing is rewarded before the tap
        assertTrue(server.adPlus.rewards.isEmpty());

        // 600 ms of looper time passes before the click, the same spacing the other tests' tap
        // helper uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        vip.findViewById(R.id.user_vip_adplus_exchange).performClick();
        // The wait matches the reward toast's text exactly, so any other message keeps it polling
        // until timeout.
        waitFor(() -> "成功获取VIP 1 day".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reward was recorded for 888, so the tap reported once.
        assertEquals(1, server.adPlus.rewardsOf("888").size());
        JsonObject reward = server.adPlus.rewardsOf("888").get(0);
        assertEquals("GDT", reward.get("adBaseType").getAsString());
        assertEquals("no_ad", reward.get("rewardType").getAsString());
        // The recorded fields are read as strings, so the amount compares against "100".
        assertEquals("100", reward.get("rewardAmount").getAsString());

        // Back on the screen it shows the VIP that the reward granted, until tomorrow.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // LocalDate.now() reads the real clock, not Robolectric's, and toString gives the ISO date
        // that the server's vipExpireAt must equal.
        assertEquals(tomorrow, server.user.userById("888").vipExpireAt);
        // Pausing and resuming the screen leads it to show the new expiry, whose text must end
        // with tomorrow's date.
        screen.pause().resume();
        TextView expiry = vip.findViewById(R.id.user_vip_expireat);
        waitFor(() -> expiry.getText().toString().endsWith(tomorrow));
    }
}
