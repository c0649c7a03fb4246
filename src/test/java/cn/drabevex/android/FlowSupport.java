package cn.drabevex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import server.StubServer;
import server.UserAccountApi;

/** What the screen flow tests share: the app started on the stand-in, sign-in, waiting and taps. */
public final class FlowSupport {

    private FlowSupport() {
    }

    /** Starts the app's parts as at launch and the stand-in, kept as the app's server_url. */
    public static StubServer start(Context context) throws Exception {
        StartupInitializer.init(context, null);
        // Port 0 lets the system pick a free port, so tests never collide on one.
        StubServer server = new StubServer(0).start();
        SpUtils.putString2(context, "server_url", server.getUrl());
        // ClickUtils keeps the last tap's time across tests, while Robolectric's clock restarts.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE, so a current time minus it stays positive and far past any
        // window without overflowing. Long.MIN_VALUE itself would wrap.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        return server;
    }

    /** A user of the stand-in, kept as the app keeps a user after login. */
    public static void signIn(Context context, StubServer server, String userId) {
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = userId;
        server.user.users.put(userId, user);
        // This is the same token as in the user saved below, so the server maps the app's requests
        // to userId.
        server.user.tokens.put("token-" + userId, userId);
        UserSession.saveUser(context, GsonHelper.fromJson2(server.user.userJson(user, "token-" + userId).toString(), UserBase.class));
    }

    /** Runs the main looper until the condition holds (answers come back from io threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, null, condition);
    }

    /** As waitFor, laying the activity out at phone size each round (lists bind rows on layout). */
    public static void waitFor(String what, Activity activity, BooleanSupplier condition) throws InterruptedException {
        // This runs at most 250 rounds of 20 ms, about 5 s of wall time. The sleep gives io
        // threads time to post their answers, and idle then runs them.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (activity != null) {
                View root = activity.getWindow().getDecorView();
                // The layout is redone each round at exactly 1080x1920, since a list binds rows
                // only once it is laid out.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
        }
        // The condition is checked once more, so an answer run by the last idle still counts.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** A tap after the fast-click window has passed. */
    public static void tap(View view) {
        // This moves the looper's clock 600 ms first, so it works only while the fast-click window
        // is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** The first TextView under root showing exactly text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares any CharSequence, so styled text matches by its characters. The
        // search is depth-first in child order, and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
