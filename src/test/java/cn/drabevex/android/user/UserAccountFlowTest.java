/*
 * Runs account flows through the app's screens against a local StubServer, reading PINs, users and
 * stored files back from it. signUp asks for a PIN, submits a deliberately wrong code and checks
 * that no session was saved, then submits the right one. The tests chain logout, wrong and right
 * logins and a password change. Another test covers profile edits: nickname, avatar through pick
 * and crop results, phone binding and inviter. The last covers Google sign-in, cancelled and then
 * with a picked account. UserSession is the shared state each step checks, and later steps depend
 * on earlier ones, e.g. the inviter id comes from a first sign-up.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import server.StubServer;

/** Sign-up, login, logout, password, phone, inviter, profile and social login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountFlowTest {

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
        // Half of Long.MIN_VALUE leaves the current time minus the last tap inside long range,
        // where MIN_VALUE itself would overflow.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Up to 150 rounds of a 20 ms sleep plus a main-looper idle, roughly 3 seconds; a timeout
     * reports the last toast.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private static void tap(Activity activity, int id) {
        // 600 ms of looper time passes before every click, so consecutive taps, even on different
        // screens, are spaced apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Asks the stand-in for a PIN on the given PIN screen and types the one it sent. */
    private String pinFor(Activity activity, String phone) throws InterruptedException {
        type(activity, R.id.user_pin_get_phone, phone);
        tap(activity, R.id.user_pin_get_btn);
        // The PIN request completes later; the server records the PIN per phone, read back through
        // pinOf.
        waitFor(() -> server.user.pinOf(phone) != null);
        return server.user.pinOf(phone);
    }

    private String signUp(String phone, String password) throws InterruptedException {
        UserPhoneSignUpActivity signUp = Robolectric.buildActivity(UserPhoneSignUpActivity.class).setup().get();
        String pin = pinFor(signUp, phone);
        type(signUp, R.id.user_pin_get_pwd, password);
        // Picks a code that cannot be the real PIN: "111111" when the PIN is "000000", "000000"
        // otherwise, so this first submit always fails.
        type(signUp, R.id.user_pin_get_code, pin.equals("000000") ? "111111" : "000000");
        tap(signUp, R.id.user_pin_get_submit);
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code must leave no user saved.
        assertNull(UserSession.loadUser(app, false));
        type(signUp, R.id.user_pin_get_code, pin);
        tap(signUp, R.id.user_pin_get_submit);
        waitFor(signUp::isFinishing);
        assertEquals(phone, UserSession.loadUser(app, false).getPhone());
        // The id returned is the one the server assigned, used later to tell that a login reached
        // the same account.
        return UserSession.loadUser(app, false).getUserId();
    }

    private UserLoginActivity login(String account, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.login_input_account, account);
        type(login, R.id.login_input_lpwd, password);
        // The policy agreement is tapped before every login attempt, as in the Google test too.
        tap(login, R.id.user_login_policy_agreement_layout);
        // login returns without waiting; callers wait either for the screen to finish or for the
        // error toast.
        tap(login, R.id.user_login_btn);
        return login;
    }

    @Test
    public void signUpThenLogoutThenLoginWithThePasswordAndWithAChangedOne() throws Exception {
        String uid = signUp("13912345678", "password1");

        UserAccountSettingActivity settings = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().get();
        tap(settings, R.id.user_account_setting_logout);
        // Idling lets the confirm dialog fragment commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertNull(UserSession.loadUser(app, false));

        UserLoginActivity wrong = login("13912345678", "wrongpassword");
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the screen open and stores no user.
        assertFalse(wrong.isFinishing());
        assertNull(UserSession.loadUser(app, false));

        UserLoginActivity right = login("13912345678", "password1");
        waitFor(right::isFinishing);
        assertEquals(uid, UserSession.loadUser(app, false).getUserId());

        UserLoginPwdUpdateActivity change = Robolectric.buildActivity(UserLoginPwdUpdateActivity.class).setup().get();
        type(change, R.id.user_login_pwd_update_oldpwd, "password1");
        type(change, R.id.user_login_pwd_update_newpwd, "password2");
        tap(change, R.id.user_login_pwd_update_submit);
        waitFor(change::isFinishing);
        // Signing out this way starts the next logins from no session.
        UserSession.clearUser(app);
        // The earlier failed login left the same error text, which would satisfy the next wait at
        // once without this reset.
        ShadowToast.reset();
        UserLoginActivity old = login("13912345678", "password1");
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        UserLoginActivity changed = login("13912345678", "password2");
        waitFor(changed::isFinishing);
        assertEquals(uid, UserSession.loadUser(app, false).getUserId());
    }

    @Test
    public void profileEditsReachTheServerAndShowAfterTheTokenLogin() throws Exception {
        // The first account is signed up only to be entered as the inviter later; clearing the
        // session between sign-ups makes uid belong to the second account.
        String master = signUp("13700001111", "password9");
        UserSession.clearUser(app);
        String uid = signUp("13611112222", "password1");

        UserBaseInfoActivity profile = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();
        assertEquals(uid, ((TextView) profile.findViewById(R.id.user_info_userid)).getText().toString());
        tap(profile, R.id.user_info_nick_name_layout);
        // The nickname tap starts the edit screen for a result, and the editor is built from that
        // exact intent.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserBaseInfoUpdateActivity update = Robolectric.buildActivity(UserBaseInfoUpdateActivity.class, edit).setup().get();
        type(update, R.id.user_info_update_content, "Neo");
        tap(update, R.id.user_info_update_submit);
        waitFor(update::isFinishing);
        assertEquals("Neo", server.user.userById(uid).nickName);
        // Returning RESULT_OK to the profile makes it show the new nickname.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        TextView nickName = profile.findViewById(R.id.user_info_nick_name);
        waitFor(() -> "Neo".equals(nickName.getText().toString()));

        tap(profile, R.id.user_info_my_avatar_layout);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File image = new File(app.getCacheDir(), "avatar.png");
        Files.write(image.toPath(), new byte[]{9, 8, 7, 6});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(image.getAbsolutePath());
        // The avatar takes two results: the picked path list under "EXTRA_RESULT", then the crop
        // screen's file path under "output"; the same file serves as both.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", picked));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", image.getAbsolutePath()));
        // The server avatar turns non-empty once the upload and the profile update have both been
        // done.
        waitFor(() -> !server.user.userById(uid).avatar.isEmpty());
        String avatar = server.user.userById(uid).avatar;
        assertTrue(server.oss.isStored(avatar));
        // The avatar URL is the server URL, then "/oss/", then the stored key; cutting that prefix
        // gives the key into server.oss.files, whose bytes must be the four written.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, server.oss.files.get(avatar.substring((server.getUrl() + "/oss/").length())));
        waitFor(() -> avatar.equals(UserSession.loadUser(app, false).getAvatar()));

        UserPhoneBindActivity bind = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
        // pinFor types the phone and requests a PIN on the bind screen, and the PIN it returns is
        // typed into the code field.
        type(bind, R.id.user_pin_get_code, pinFor(bind, "13622223333"));
        tap(bind, R.id.user_pin_get_submit);
        waitFor(bind::isFinishing);
        assertEquals("13622223333", server.user.userById(uid).phone);
        assertEquals("13622223333", UserSession.loadUser(app, false).getPhone());

        UserMasterAddActivity inviter = Robolectric.buildActivity(UserMasterAddActivity.class).setup().get();
        // The first account's id, typed here, must end up as this account's masterId.
        type(inviter, R.id.user_info_update_content, master);
        tap(inviter, R.id.user_info_update_submit);
        waitFor(inviter::isFinishing);
        assertEquals(master, server.user.userById(uid).masterId);
    }

    @Test
    public void aCancelledGoogleSignInLeavesNoUserAndAPickedAccountLogsIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        tap(login, R.id.user_login_policy_agreement_layout);
        tap(login, R.id.login_platform_google);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result logs nobody in and creates no user on the server.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.loadUser(app, false));
        assertTrue(server.user.users.isEmpty());

        // An account with id "g1" and name "Gee" is set as the signed-in one; finally clears it
        // even if the wait fails, so it cannot reach other tests.
        GoogleSignIn.setSignInAccount(new GoogleSignInAccount("g1", "idt", "Gee", null));
        try {
            tap(login, R.id.login_platform_google);
            signIn = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            waitFor(login::isFinishing);
        } finally {
            GoogleSignIn.setSignInAccount(null);
        }
        // The nickname comes from the picked account's name "Gee".
        assertEquals("Gee", UserSession.loadUser(app, false).getNickName());
    }
}
