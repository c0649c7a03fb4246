/*
 * Shows a dialog with an image loaded from a string source, a delete button and a tap action on
 * the image. Callers chain the setters, which fill the params bundle, then call showIn or
 * showInManager. That call turns resource-id entries into text, installs params as the fragment
 * arguments and commits the fragment at once. onCreateDialog and onCancel read only those
 * arguments, so they depend on a show having run first. A listener gets BUTTON_NEUTRAL on cancel
 * or delete while the "cancelable" flag is true, and the static tag lets dismiss find the dialog
 * shown last.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;

import java.util.ArrayList;
import com.dalviria.easyandroid.graphics.GlideLoader;

public class EasyTypeImageDialogFragment extends AppCompatDialogFragment {

    /**
     * Builder state, installed as the fragment arguments in showInManager; onCreateDialog, the
     * click handlers and onCancel read it back through getArguments.
     */
    protected Bundle params = new Bundle();
    protected ImageActionListener listener;
    /**
     * Static and shared by every instance of this class: showInManager replaces it with the
     * current time in milliseconds, so dismiss and dismissExisting can find only the fragment
     * shown most recently.
     */
    public static String tag = "EasyTypeImageDialogFragment";

    public static void dismiss(EasyActivity activity) {
        if (activity == null) {
            return;
        }
        dismissExisting(activity, activity.getSupportFragmentManager());
    }

    /**
     * Dismisses only when the fragment under the current tag is of this class and its dialog is
     * showing; state-loss dismissal lets this run after the activity has saved its state.
     */
    public static void dismissExisting(EasyActivity activity, @NonNull FragmentManager fm) {
        if (activity == null) {
            return;
        }
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null && existing instanceof EasyTypeImageDialogFragment) {
            EasyTypeImageDialogFragment alertDialogFragment = (EasyTypeImageDialogFragment) existing;
            Dialog dialog = alertDialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                alertDialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    public static EasyTypeImageDialogFragment newInstance() {
        EasyTypeImageDialogFragment dialogFragment = new EasyTypeImageDialogFragment();
        return dialogFragment;
    }

    @NonNull
    public EasyTypeImageDialogFragment setAction(String action) {
        params.putString("action",action);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment setArgs(String args) {
        params.putString("args",args);
        return this;
    }

    /**
     * Setting a listener also sets "cancelable" to true, so putCancelable(false) takes effect only
     * if it is called after this.
     */
    @NonNull
    public EasyTypeImageDialogFragment setListener(ImageActionListener listener) {
        this.listener = listener;
        params.putBoolean("cancelable", true);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment putCancelable(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment setImage(String img) {
        params.putString("img",img);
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
        // Taken after dismissExisting has used the old tag, so each show registers under a new
        // tag.
        tag = String.valueOf(System.currentTimeMillis());
        // keys ending in "sId"/"Id" hold resource ids; store the resolved text under the key without the "Id" suffix
        // Iterates over a copy: the loop adds keys to params.
        for (String key : new ArrayList<>(params.keySet())) {
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String key1 = key.substring(0, key.length() - 2);
                // "sId" is tested first because such keys also end in "Id"; e.g. "itemsId" holds
                // an array resource id and its strings are stored under "items".
                params.putCharSequenceArray(key1, activity.getResources().getStringArray(params.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String key1 = key.substring(0, key.length() - 2);
                // E.g. "titleId" holding a string resource id is resolved and stored as "title",
                // replacing any earlier "title" value.
                params.putCharSequence(key1, activity.getString(params.getInt(key, 0)));
            }
        }
        setArguments(params);
        try {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // commitNow adds the fragment synchronously, so it is in the manager under the new tag
            // when this returns; a failure is logged, not thrown.
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
    }

    public EasyTypeImageDialogFragment setType(String type) {
        params.putString("type", type);
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The dialog still cancels when the flag is false; only the listener call is skipped.
        if (listener != null && getArguments().getBoolean("cancelable", true)) {
            listener.onAction(this, Dialog.BUTTON_NEUTRAL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_image_layout, null);
        // Loads the "img" argument into the image view.
        GlideLoader.with(getContext()).loadString(getArguments().getString("img"))
                .into((ImageView) ViewBinder.findView(view, R.id.easy_dialog_img));
        ViewBinder.setOnClickListener(view, R.id.easy_dialog_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete reports BUTTON_NEUTRAL, the same value as a cancel, then dismisses
                // whether or not a listener ran.
                if (listener != null && getArguments().getBoolean("cancelable", true)) {
                    listener.onAction(EasyTypeImageDialogFragment.this, Dialog.BUTTON_NEUTRAL);
                }
                dismissAllowingStateLoss();
            }
        });

        ViewBinder.setOnClickListener(view, R.id.easy_dialog_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless both "type" and "action" are non-empty; it passes
                // title, type, action and args to EasyTypeAction and leaves the dialog open.
                if (!TextUtils.isEmpty(getArguments().getString("type")) && !TextUtils.isEmpty(getArguments().getString("action"))){
                    EasyTypeAction.executeWithParams(getActivity(), getArguments().getString("title"), getArguments().getString("type"),getArguments().getString("action"), getArguments().getString("args"));
                }
            }
        });
        // With a listener the dialog is always cancelable; e.g. setListener then
        // putCancelable(false) gives a dialog that cancels on back but whose cancel does not reach
        // the listener.
        setCancelable(listener != null || getArguments().getBoolean("cancelable", true));
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        dialog.setContentView(view);
        // Outside touches are ignored; the back key cancels when the dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Receives this fragment and a Dialog button constant; the shown code passes only
     * BUTTON_NEUTRAL.
     */
    public interface ImageActionListener {
        void onAction(EasyTypeImageDialogFragment dialogFragment, int which);
    }
}
