/*
 * Hosts EasyAlertDialogFragment in a bare EasyActivity through its builder chain and finds the
 * shown dialog through ShadowDialog. The checks cover the title and message TextViews of the
 * appcompat AlertDialog, then a press of the positive button. That press must call only its own
 * listener, with the button's id as which, and must close the dialog.
 */
package com.dalviria.easyandroid.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.EasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The alert every screen asks with: it shows its texts and calls the listener of the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class EasyAlertDialogFragmentTest {

    @Test
    public void showsTitleAndMessageAndCallsThePressedButtonsListener() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        final StringBuilder pressed = new StringBuilder();
        // The lambdas append to a shared StringBuilder, so the final text shows which listeners
        // ran and in what order.
        EasyAlertDialogFragment.newInstance().title("Delete draft?").content("It cannot be undone.")
                .positiveButton(android.R.string.ok, (f, which) -> pressed.append("ok ").append(which))
                .negativeButton(android.R.string.cancel, (f, which) -> pressed.append("cancel"))
                .show(activity);
        // Idling the main looper lets the fragment transaction and the dialog's show run before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete draft?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("It cannot be undone.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "ok -1" is the only text expected: the positive listener gets BUTTON_POSITIVE as which,
        // and the cancel listener must not have run.
        assertEquals("ok " + DialogInterface.BUTTON_POSITIVE, pressed.toString());
        assertFalse(dialog.isShowing());
    }
}
