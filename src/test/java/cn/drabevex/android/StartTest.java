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
        server = StartSupport.startServer(app);
        StartSupport.giveCertificate(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A correctly signed release: its configured app_signature is the encrypted SHA-1 of the
     * certificate the package is signed with (here the test's own; the server hands out none).
     */
    private void signatureMatches() {
        SpUtils.putString2(app, "app_signature", EasyJinUtils.aesEncrypt(SignatureUtils.getSignatureSha1(app)));
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLauncherShowsThePolicyDialogAndDecliningClosesIt() {
        signatureMatches();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.user_login_policy_dialog_not_agree), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(0, SpUtils.getInt(app, "policy_agreement_allow_vercode", 0));
    }

    @Test
    public void agreeingStoresTheAgreementAndPreloadFillsTheRemoteConfig() throws Exception {
        signatureMatches();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, SpUtils.getInt(app, "policy_agreement_allow_vercode", 0));
        assertTrue(StartSupport.waitFor(() -> !AliMamaConfig.getConfig(app, "url_policy").isEmpty()));
        assertEquals("/help?id=1004", AliMamaConfig.getConfig(app, "url_policy"));
        assertEquals(server.getUrl(), AliMamaConfig.getConfig(app, "server_url"));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aMismatchedSignatureClosesTheLauncher() {
        // As served: no app_signature at all
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        // Another certificate's value
        SpUtils.putString2(app, "app_signature", EasyJinUtils.aesEncrypt("00:11:22:33"));
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMainScreenShowsItsFourPagesAndMineShowsTheUserName() throws Exception {
        signatureMatches();
        StartupInitializer.init(app, null);
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "20001";
        user.nickName = "Mia Chen";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("mia-token", user.userId);
        UserSession.saveUser(app, new Gson().fromJson(server.user.userJson(user, "mia-token"), UserBase.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_category, R.id.main_tab_haodanku, R.id.main_tab_mine};
        Set<Class<?>> pages = new HashSet<>();
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                pages.add(fragment.getClass());
            }
        }
        assertTrue(pages.contains(CategoryHomeFragment.class));
        assertTrue(pages.contains(CategoryIndexFragment.class));
        assertTrue(pages.contains(HaoDanKuHomeFragment.class));
        assertTrue(pages.contains(UserMineFragment.class));
        assertTrue(StartSupport.waitFor(() -> "Mia Chen".contentEquals(((TextView) main.findViewById(R.id.user_mine_nick_name)).getText())));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theUpdateCheckOffersTheNewerVersionAndItsButtonStartsTheDownload() throws Exception {
        signatureMatches();
        StartupInitializer.init(app, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StartSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().endsWith("2.0.0")));

        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                download = started;
            }
        }
        assertEquals(server.getUrl() + "/download/daily-coupon-2.0.0.apk", download.getStringExtra("url"));
    }

    @Test
    public void backTwiceExits() {
        signatureMatches();
        StartupInitializer.init(app, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.tips_click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
