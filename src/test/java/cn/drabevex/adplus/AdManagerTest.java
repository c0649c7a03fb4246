/*
 * Runs the ad manager under Robolectric against a local stub server. Before each test, ad ids for
 * every platform and format are written into shared preferences as the remote config would store
 * them. Each test writes platform weights for one ad format, starts a splash, banner, reward video
 * or list, and advances the main looper in small steps. It then checks the events Events recorded,
 * the rewards on the server, or the views. Covered are weighted choice, fallback after a failure,
 * the reward sent to the server, no banner for a VIP, and list ads placed per page.
 */
package cn.drabevex.adplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import server.StubServer;
import server.UserAccountApi;

/** Ads over the platforms by their configured weights, fallback, VIP and list ads. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * A new server per test; its URL is stored in preferences so the code under test calls it, and
     * stop shuts it down.
     */
    private StubServer server;
    private EasyActivity activity;

    /** What the ad manager reports, in order, as "event:platform". */
    private static class Events implements AdManager.AdListener2 {
        /**
         * Keeps arrival order, and each assertion message prints the whole list so a failure shows
         * the sequence.
         */
        final List<String> seen = new ArrayList<>();
        public void onAdClicked(String type) { seen.add("clicked:" + type); }
        public void onAdLoaded(String type) { seen.add("loaded:" + type); }
        public void onReward(String type, String info) { seen.add("reward:" + type); }
        public void onAdFailed(String type, int code, String message) { seen.add("failed:" + type); }
        public void onRenderSuccess(String type, View view) { seen.add("render:" + type); }
        public void onAdOpened(String type) { seen.add("opened:" + type); }
        public void onAdClosed(String type) { seen.add("closed:" + type); }
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        StartupInitializer.init(activity, null);
        server = new StubServer(0).start();
        SpUtils.putString2(activity, "server_url", server.getUrl());
        // as preload stores the remote config
        SpUtils.putString2(activity, "show_ad", "1");
        SpUtils.putString2(activity, "store_vercode", "-1");
        // Every platform gets an app id, such as appX for platform X, plus one id per format, such
        // as bannerX. Whichever platform the weights pick then has ids to load.
        for (String type : new String[]{"CSJ", "GDT", "BAIDU", "SIGMOB", "ADMOB"}) {
            SpUtils.putString2(activity, "ad_plus_app_id_" + type, "app" + type);
            for (String format : new String[]{"splash", "banner", "reward", "native"}) {
                SpUtils.putString2(activity, "ad_plus_" + format + "_id_" + type, format + type);
            }
        }
    }

    @After
    public void stop() {
        // Reset after every test so a failing platform set by one test doesn't carry into the
        // next.
        GDTAdSdk.setStandInFailure(false);
        server.stop();
    }

    /**
     * Advances the looper by duration in 20 equal steps. A real 20 ms sleep between steps lets
     * background work such as server calls finish and post back. For example, 6 s becomes 20 steps
     * of 300 ms each.
     */
    private static void idle(Duration duration) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(duration.dividedBy(20));
        }
    }

    /**
     * The weights are written just before showing, as name:weight pairs joined by ';'. The 6 s
     * wait gives the splash time to load, show and close.
     */
    private Events splash(String weights) throws InterruptedException {
        SpUtils.putString2(activity, "ad_plus_ad_percent_splash_ad", weights);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Events events = new Events();
        new AdManager().showSplash(activity, container, events);
        idle(Duration.ofSeconds(6));
        return events;
    }

    @Test
    public void aSplashShowsOnePlatformOfTheWeightedOnesAndReportsClosed() throws Exception {
        Events events = splash("GDT:50;BAIDU:50");
        // The platform that reported closed is taken as the one shown, and the other must never
        // have opened, so only one platform displays the splash.
        String shown = events.seen.contains("closed:GDT") ? "GDT" : "BAIDU";
        assertTrue(events.seen.toString(), events.seen.contains("closed:" + shown));
        assertFalse(events.seen.toString(), events.seen.contains("opened:" + (shown.equals("GDT") ? "BAIDU" : "GDT")));
    }

    @Test
    public void whenTheChosenPlatformFailsTheOtherIsTried() throws Exception {
        // With the first platform failing and weighted 1000 to 1, the choice nearly always lands
        // on it. A closed event from the second platform then shows that the fallback ran.
        GDTAdSdk.setStandInFailure(true);
        Events events = splash("GDT:1000;BAIDU:1");
        assertTrue(events.seen.toString(), events.seen.contains("closed:BAIDU"));
    }

    @Test
    public void aWatchedRewardVideoIsReportedAndAVipGetsNoBannerButStillRewardVideos() throws Exception {
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "10001";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("tok1", user.userId);
        // Logs in the same user with the token the server knows, so the reward is recorded under
        // user 10001.
        UserSession.saveUser(activity, GsonHelper.fromJson2("{\"userId\":\"10001\",\"token\":\"tok1\"}", UserBase.class));
        SpUtils.putString2(activity, "ad_plus_ad_percent_banner_ad", "GDT:1");
        SpUtils.putString2(activity, "ad_plus_ad_percent_reward_ad", "GDT:1");

        AdPlusHelper.showVipUpgradeDialog(activity);
        idle(Duration.ofSeconds(1));
        AdPlusDialogFragment dialog = (AdPlusDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AdPlusDialogFragment.fragmentTag);
        // Pressing the dialog's positive button starts the reward video. The loop then waits up to
        // 20 × 500 ms until the server has a reward for the user.
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.easy_dialog_button_positive).performClick();
        for (int i = 0; i < 20 && server.adPlus.rewardsOf("10001").isEmpty(); i++) {
            idle(Duration.ofMillis(500));
        }
        assertEquals(1, server.adPlus.rewardsOf("10001").size());
        assertEquals("no_ad", server.adPlus.rewardsOf("10001").get(0).get("rewardType").getAsString());

        // The same vipType goes on the server record and the saved session, so both sides see a
        // VIP user.
        user.vipType = 22;
        UserSession.saveUser(activity, GsonHelper.fromJson2("{\"userId\":\"10001\",\"token\":\"tok1\",\"vipType\":22}", UserBase.class));
        FrameLayout container = new FrameLayout(activity);
        Events banner = new Events();
        new AdManager().showBanner(activity, container, banner);
        idle(Duration.ofSeconds(1));
        // For a VIP the container stays empty and no banner load is reported, while the reward
        // video below must still give a reward.
        assertEquals(0, container.getChildCount());
        assertFalse(banner.seen.toString(), banner.seen.contains("loaded:GDT"));
        Events video = new Events();
        new AdManager().showRewardVideo(activity, false, "rewardType=no_ad&rewardAmount=100", "", video);
        idle(Duration.ofSeconds(1));
        assertTrue(video.seen.toString(), video.seen.contains("reward:GDT"));
    }

    /**
     * Rows bind nothing, because the test only checks which entries are ads.
     */
    private static class ListAdapter extends AdPlusNativeAdapter<String> {
        ListAdapter(EasyActivity activity) {
            super(activity, android.R.layout.simple_list_item_1);
        }

        @Override
        public void bindItem(ViewHolder holder, String item, int position) {
        }
    }

    @Test
    public void theListAdapterPutsOneAdInEachPage() throws Exception {
        SpUtils.putString2(activity, "ad_plus_ad_percent_native_ad", "GDT:1");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ListAdapter adapter = new ListAdapter(activity);
        list.setAdapter(adapter);
        // Two pages of ten strings are added in turn, with a one-second idle after each so the ad
        // for that page can load.
        for (int page = 1; page <= 2; page++) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                items.add("p" + page + "_" + i);
            }
            adapter.setDataWithAds(activity, null, null, list, page, "", items, 10, null);
            idle(Duration.ofSeconds(1));
        }
        List<Object> shown = new ArrayList<>(adapter.getItems());
        // The 20 strings plus one ad per page give 22 entries. Each page takes 11 slots, so the
        // ads sit at index 5 on the first page and at 11 + 5 = 16 on the second.
        assertEquals(22, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals("row " + i + " of " + shown, i == 5 || i == 16, !(shown.get(i) instanceof String));
        }
    }
}
