/*
 * Shows a loading dialog with a single line of text and reports a cancel to an optional listener.
 * Setters fill the params bundle. showIn or showInManager then dismisses the previous loading
 * dialog, resolves resource-id keys to text, installs params as the arguments and commits the
 * fragment at once. onCreateDialog reads "text", falling back to the loading string, and the
 * "cancelable" flag; onCancel reads the same flag, so both rely on a show having run. The tag is
 * static, so dismiss reaches only the dialog shown last.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;

import java.util.ArrayList;

public class LoadingDialogFragment extends AppCompatDialogFragment {

    /**
     * Builder state, installed as the fragment arguments in showInManager and read back through
     * getArguments.
     */
    protected Bundle params = new Bundle();
    protected LoadingActionListener listener;
    /**
     * Static and shared by all instances: rewritten to the current time on every show, so lookups
     * find only the latest instance.
     */
    public static String tag = "LoadingDialogFragment";

    public static void dismiss(EasyActivity activity) {
        if (activity == null) {
            return;
        }
        dismissExisting(activity, activity.getSupportFragmentManager());
    }

    /**
     * Does nothing unless the fragment under the tag is a LoadingDialogFragment whose dialog is
     * showing.
     */
    public static void dismissExisting(EasyActivity activity, @NonNull FragmentManager fm) {
        if (activity == null) {
            return;
        }
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null && existing instanceof LoadingDialogFragment) {
            LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) existing;
            Dialog dialog = loadingDialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                loadingDialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
        return dialogFragment;
    }

    @NonNull
    public LoadingDialogFragment setListener(LoadingActionListener listener) {
        this.listener = listener;
        // Forces "cancelable" to true; call putCancelable(false) afterwards to make the dialog
        // non-cancelable.
        params.putBoolean("cancelable", true);
        return this;
    }

    @NonNull
    public LoadingDialogFragment putCancelable(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    public void showIn(EasyActivity activity) {
        showInManager(activity, activity.getSupportFragmentManager());
    }

    public void showInManager(EasyActivity activity, @NonNull FragmentManager fm) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissExisting(activity, fm);
        // A new tag per show, taken after the old one was used to dismiss.
        tag = String.valueOf(System.currentTimeMillis());
        // keys ending in "sId"/"Id" hold resource ids; store the resolved text under the key without the "Id" suffix
        // Iterates over a copy: the loop adds keys to params.
        for (String key : new ArrayList<>(params.keySet())) {
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String key1 = key.substring(0, key.length() - 2);
                params.putCharSequenceArray(key1, activity.getResources().getStringArray(params.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String key1 = key.substring(0, key.length() - 2);
                // setTextId stores "textId", which becomes "text" here; the resource string wins
                // over setText in either call order, because this runs at show time and overwrites
                // "text".
                params.putCharSequence(key1, activity.getString(params.getInt(key, 0)));
            }
        }
        setArguments(params);
        try {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(this, tag);
            // Synchronous commit, so the fragment is registered under the new tag on return; a
            // failure is only logged.
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
    }

    public LoadingDialogFragment setTextId(int tid) {
        params.putInt("textId", tid);
        return this;
    }

    public LoadingDialogFragment setText(CharSequence text) {
        params.putCharSequence("text", text);
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener gets BUTTON_NEUTRAL on cancel only while the flag is true.
        if (listener != null && getArguments().getBoolean("cancelable", true)) {
            listener.onAction(this, Dialog.BUTTON_NEUTRAL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog_layout, null);
        // Without a "text" entry the dialog shows R.string.loading.
        ViewBinder.setText(view, R.id.loading_dialog_text, getArguments().getCharSequence("text", getString(R.string.loading)));
        // Cancelable follows the flag, which setListener sets to true.
        setCancelable(getArguments().getBoolean("cancelable", true));
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent);
        dialog.setContentView(view);
        // Outside touches do not cancel; the back key does when the dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The shown code passes only BUTTON_NEUTRAL as which.
     */
    public interface LoadingActionListener {
        void onAction(LoadingDialogFragment dialogFragment, int which);
    }
}
