/*
 * Builds and shows an alert dialog from values stored in a Bundle by chained setters, and turns
 * its clicks and cancellation into calls on listener objects. show attaches the bundle as the
 * fragment's arguments and adds the fragment at once; onCreateDialog reads the same keys back to
 * configure an AlertDialog.Builder. Texts and flags go into the arguments, while the listeners
 * live only in fields of the instance. dismissAll closes every instance found in an activity's
 * fragment manager.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;

/**
 * Alert dialog with a title, a message or a list of items, and up to two buttons. Built with
 * chained setters: {@code newInstance().title(..).content(..).positiveButton(..)
 * .negativeButton(..).cancelable(..).show(activity)}. Every button, item and cancel reports
 * through {@link ItemSelectListener#onItemSelected}: the item index, or
 * DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL (cancel).
 */
public class EasyAlertDialogFragment extends AppCompatDialogFragment {

    /**
     * The same tag is used for every instance added by show, so several can share it; dismissAll
     * finds them by type, not by tag.
     */
    public static final String TAG = "EasyAlertDialogFragment";

    /**
     * Keys: title or titleId, content or contentId, items, positiveId, negativeId and cancelable;
     * the setters keep each text and its resource form exclusive.
     */
    protected Bundle params = new Bundle();
    /**
     * Listeners are plain fields, not arguments, so only the instance they were set on can call
     * them.
     */
    protected ItemSelectListener itemListener;
    protected ItemSelectListener positiveListener;
    protected ItemSelectListener negativeListener;
    protected ItemSelectListener cancelListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    /**
     * Closes every alert dialog shown in the activity.
     */
    public static void dismissAll(EasyActivity activity) {
        // A null or destroyed activity has nothing to close; dismissAllowingStateLoss lets this
        // run even after the activity's state has been saved.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyAlertDialogFragment) {
                ((EasyAlertDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    // A later title or content replaces an earlier one, whether given as a resource or as text.
    public EasyAlertDialogFragment title(int titleId) {
        params.remove("title");
        params.putInt("titleId", titleId);
        return this;
    }

    public EasyAlertDialogFragment title(CharSequence title) {
        params.remove("titleId");
        params.putCharSequence("title", title);
        return this;
    }

    public EasyAlertDialogFragment content(int contentId) {
        params.remove("content");
        params.putInt("contentId", contentId);
        return this;
    }

    public EasyAlertDialogFragment content(CharSequence content) {
        params.remove("contentId");
        params.putCharSequence("content", content);
        return this;
    }

    /**
     * A list takes the message's place; onCreateDialog shows the items and ignores any content
     * when both are set.
     */
    public EasyAlertDialogFragment items(CharSequence[] items, ItemSelectListener listener) {
        params.putCharSequenceArray("items", items);
        this.itemListener = listener;
        return this;
    }

    /**
     * A repeat call overwrites both the text and the listener; with a null listener the button
     * still shows and only closes the dialog.
     */
    public EasyAlertDialogFragment positiveButton(int textId, ItemSelectListener listener) {
        params.putInt("positiveId", textId);
        this.positiveListener = listener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(int textId, ItemSelectListener listener) {
        params.putInt("negativeId", textId);
        this.negativeListener = listener;
        return this;
    }

    public EasyAlertDialogFragment cancelable(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * Called with DialogInterface.BUTTON_NEUTRAL when the dialog is cancelled, for example by
     * back; a button closing it does not count as a cancel.
     */
    public EasyAlertDialogFragment setOnCancelListener(ItemSelectListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public void show(EasyActivity activity) {
        // A destroyed activity is skipped; commitNowAllowingStateLoss adds the fragment
        // synchronously even after state is saved, and any other failure is logged, leaving the
        // dialog unshown.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Arguments are attached before the add, so onCreateDialog and a recreated fragment read
        // the same bundle.
        setArguments(params);
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(this, TAG);
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Falls back to params when no arguments were set, as when the fragment is added without
        // show.
        Bundle arguments = getArguments() != null ? getArguments() : params;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A resource title wins if both keys exist, though the setters leave only one.
        if (arguments.containsKey("titleId")) {
            builder.setTitle(arguments.getInt("titleId"));
        } else if (arguments.containsKey("title")) {
            builder.setTitle(arguments.getCharSequence("title"));
        }
        if (arguments.containsKey("items")) {
            builder.setItems(arguments.getCharSequenceArray("items"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(EasyAlertDialogFragment.this, which);
                    }
                }
            });
        } else if (arguments.containsKey("contentId")) {
            builder.setMessage(arguments.getInt("contentId"));
        } else if (arguments.containsKey("content")) {
            builder.setMessage(arguments.getCharSequence("content"));
        }
        if (arguments.containsKey("positiveId")) {
            builder.setPositiveButton(arguments.getInt("positiveId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onItemSelected(EasyAlertDialogFragment.this, which);
                    }
                }
            });
        }
        if (arguments.containsKey("negativeId")) {
            builder.setNegativeButton(arguments.getInt("negativeId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onItemSelected(EasyAlertDialogFragment.this, which);
                    }
                }
            });
        }
        // Defaults to cancelable; the flag is set on the fragment, which applies it to the dialog
        // it shows.
        setCancelable(arguments.getBoolean("cancelable", true));
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Links in a styled message (ClickableSpan) react to taps only with a movement method.
        if (getDialog() != null) {
            TextView messageView = getDialog().findViewById(android.R.id.message);
            if (messageView != null && messageView.getText() instanceof Spanned) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // onCancel runs only for cancellation; the buttons report through their own listeners.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onItemSelected(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(EasyAlertDialogFragment dialogFragment, int which);
    }
}
