package cn.drabevex.android.sharetoken;

import com.dalviria.easyandroid.EasyActivity;

/**
 * Base of the screens that look at the clipboard for a share token (or a search keyword) when
 * they come to the front; see ClipboardShareChecker. The clipboard can only be read once the
 * window has the focus, so the check runs on the first focus after each resume.
 */
public class ShareTokenActivity extends EasyActivity {

    private boolean clipboardCheckPending;

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so each return to the front runs one check.
        clipboardCheckPending = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && clipboardCheckPending && !isFinishing()) {
            // Cleared before the check, so regaining focus within the same resume (after a dialog,
            // for one) does not check again.
            clipboardCheckPending = false;
            ClipboardShareChecker.checkClipboard(this);
        }
    }
}
