/*
 * Checks that a share token created through ShareTokenApi on a local StubServer, and put on the
 * clipboard inside other text, is picked up when GoodsSearchActivity gains window focus. The test
 * creates the token, fills the clipboard, turns clipboard use on through the "allow_use_clipboard"
 * preference and then delivers focus. It waits for the typed dialog, checks that its content is
 * the token's title and that the clipboard was emptied. It then confirms and expects
 * GoodsListActivity started with the token's "specialId=sp2" parameter as an extra.
 */
package cn.drabevex.android.sharetoken;

import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsListActivity;
import cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity;
import server.StubServer;

/** A share token found on the clipboard when a screen gets the focus opens its dialog and action. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardShareCheckerTest {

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
    public void aClipboardShareTokenOpensItsDialogAndRunsItsAction() throws Exception {
        // The request carries the title later shown in the dialog, the target class name and a
        // query-style parameter string; the response holds the new token under data.token.
        JsonObject added = ShareTokenApi.buildAddRequest(app, "Kitchen week", "", "class",
                GoodsListActivity.class.getName(), "specialId=sp2").executeToJson();
        String token = added.getAsJsonObject("data").get("token").getAsString();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The token sits between other words, so it has to be found within the clip, not as the
        // whole clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Have a look " + token + " in the app"));
        // The value 1 turns clipboard checks on for this test, written before any screen is built.
        SpUtils.putInt(app, "allow_use_clipboard", 1);

        ActivityController<GoodsSearchActivity> controller = Robolectric.buildActivity(GoodsSearchActivity.class).setup();
        GoodsSearchActivity activity = controller.get();
        // The check runs on window focus, which this call delivers explicitly after setup.
        controller.windowFocusChanged(true);
        waitFor("the share token dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(EasyTypeDialogFragment.TAG) != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EasyTypeDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Kitchen week", ((TextView) dialog.findViewById(R.id.easy_dialog_type_content)).getText().toString());
        // The token is taken off the clipboard so that it is offered once.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), opened.getComponent().getClassName());
        // The parameter string "specialId=sp2" arrives as the string extra "specialId" with value
        // "sp2".
        assertEquals("sp2", opened.getStringExtra("specialId"));
    }
}
