/*
 * Runs the app's launcher, its main screen and its update check under Robolectric against a
 * StubServer on a loopback port. Before each test the server is started, its URL is saved as
 * server_url and the package gets the test certificate. After each test the server is stopped, so
 * each test sees a fresh server with the same signing. Screens are built with
 * Robolectric.buildActivity and driven by running the main looper until answers from background
 * threads arrive, either once or through StartSupport.waitFor, which polls up to 200 times with 50
 * ms sleeps.
 */
package cn.drabevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.common.SignatureUtils;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.android.autoupdate.AppUpdateChecker;
import cn.drabevex.android.preload.PreloadLoader;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.ClickUtils;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.category.CategoryIndexFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuHomeFragment;

import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.dalviria.easyandroid.http.download.DownloadService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import app.startup.init.StartupInitializer;
import server.StubServer;
import server.UserAccountApi;

/** The launcher, the main screen and the update check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The URL is saved before StartupInitializer.init or any screen runs, so every request in
        // the test goes to this server's port.
        server = StartSupport.startServer(app);
        // The screens' signature check reads the package's certificate, so the test certificate is
        // set before any screen is built.
        StartSupport.giveCertificate(app);
    }

    @After
    public void stopServer() {
        // Stopping the server here frees its port even when a test fails.
        server.stop();
    }

    /**
     * Runs pending main-looper work first, so a dialog shown from a posted callback is already
     * registered; the result is null if no dialog was shown.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void preloadFillsTheRemoteConfigFromTheServer() throws Exception {
        StartupInitializer.init(app, null);
        // The preload callback is ignored; the next line polls for its effect instead.
        PreloadLoader.loadPreloads(app, result -> { });
        // Polls for about 200 rounds of 50 ms (roughly 10 s), failing if url_policy stays empty.
        assertTrue(StartSupport.waitFor(() -> !AliMamaConfig.getConfig(app, "url_policy").isEmpty()));
        // One preload fills three keys: the policy path as the server serves it, server_url equal
        // to this run's server, and no app_signature, which is why the other tests see the screens
        // close.
        assertEquals("/help?id=1004", AliMamaConfig.getConfig(app, "url_policy"));
        assertEquals(server.getUrl(), AliMamaConfig.getConfig(app, "server_url"));
        assertEquals("", AliMamaConfig.getConfig(app, "app_signature"));
    }

    @Test
    public void aMismatchedSignatureClosesTheLauncher() {
        // As served: no app_signature at all
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        // Another certificate's value
        SpUtils.putString2(app, "app_signature", EasyJinUtils.aesEncrypt("00:11:22:33"));
        // The same launcher is built twice: first with no app_signature stored, then with an
        // encrypted value that belongs to another certificate; it must finish during setup both
        // times.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        // No dialog is shown by either launch, so a failed check never reaches the policy dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMainScreenShowsItsFourPagesAndMineShowsTheUserName() throws Exception {
        // The user and one notification are seeded before MainActivity is built, so they already
        // exist when its setup runs.
        StartupInitializer.init(app, null);
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "20001";
        user.nickName = "Mia Chen";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("mia-token", user.userId);
        // The session is parsed from the server's own user JSON for mia-token, so the server's
        // token table maps it back to user 20001.
        UserSession.saveUser(app, new Gson().fromJson(server.user.userJson(user, "mia-token"), UserBase.class));
        server.notification.send(user.userId, "Coupon ready", "A coupon you follow is back.");
        SpUtils.putString2(app, "show_notification_info", "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // One page for each of the four tabs clicked below.
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_category, R.id.main_tab_haodanku, R.id.main_tab_mine};
        Set<Class<?>> pages = new HashSet<>();
        for (int i = 0; i < tabs.length; i++) {
            // Each click is followed by an idle so that the page switch and fragment creation run;
            // tab i must select pager item i and be marked selected.
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // Fragments are collected after every click, so a page created at any step is counted.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                pages.add(fragment.getClass());
            }
        }
        assertTrue(pages.contains(CategoryHomeFragment.class));
        assertTrue(pages.contains(CategoryIndexFragment.class));
        assertTrue(pages.contains(HaoDanKuHomeFragment.class));
        assertTrue(pages.contains(UserMineFragment.class));
        // The nick name comes back from the server asynchronously, so the field is polled rather
        // than read once.
        assertTrue(StartSupport.waitFor(() -> "Mia Chen".contentEquals(((TextView) main.findViewById(R.id.user_mine_nick_name)).getText())));
        // It closes behind the signature check (no app_signature is served), after setting up
        assertTrue(main.isFinishing());
        // The main screen also asked for the unread notification count
        assertEquals(1, SpUtils.getInt(app, "notification_unread_count", 0));
    }

    @Test
    public void theUpdateCheckOffersTheNewerVersionAndItsButtonStartsTheDownload() throws Exception {
        StartupInitializer.init(app, null);
        // As the main screen runs it (the main screen itself closes behind the signature check)
        AppUpdateChecker.checkUpdate(Robolectric.buildActivity(EasyActivity.class).setup().get(), false);
        assertTrue(StartSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().endsWith("2.0.0")));

        // The positive button's click starts services, and those are recorded on the following
        // idle.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = null;
        // Drains every service start Robolectric recorded and keeps the last one aimed at
        // DownloadService, skipping the others; its url extra must be the server's download path
        // for the 2.0.0 APK.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                download = started;
            }
        }
        assertEquals(server.getUrl() + "/download/daily-coupon-2.0.0.apk", download.getStringExtra("url"));
    }

    @Test
    public void backTwiceExits() {
        // The main screen's back key goes to ClickUtils.showMessage; a plain screen stands in for
        // it, since the main screen closes behind the signature check
        EasyActivity screen = Robolectric.buildActivity(EasyActivity.class).setup().get();
        String message = app.getString(R.string.tips_click_again_to_exit);
        // Both calls happen with no idle or clock advance between them, so they fall inside one
        // window: the first only shows the toast, the second finishes the screen.
        ClickUtils.showMessage(screen, message);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ClickUtils.showMessage(screen, message);
        assertTrue(screen.isFinishing());
    }
}
