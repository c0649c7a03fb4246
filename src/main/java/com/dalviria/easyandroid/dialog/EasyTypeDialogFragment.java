/*
 * Shows a dialog built from a custom layout, with a text and an optional image loaded from a
 * string through GlideLoader, and can follow the positive click with a type/action dispatch.
 * Chained setters fill a Bundle, which show attaches as the arguments before adding the fragment
 * at once. onCreateDialog reads the keys back, inflates the layout and wires up the buttons.
 * Listeners are instance fields kept outside the Bundle.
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;

/**
 * Dialog with a title, a text, an optional image and two buttons. The positive button reports to
 * its listener and then runs the type/action/args through {@link EasyTypeAction} when a type and
 * an action are set.
 */
public class EasyTypeDialogFragment extends AppCompatDialogFragment {

    /**
     * The same tag is used for every instance, so several dialogs can be added under it.
     */
    public static final String TAG = "EasyTypeDialogFragment";

    protected Bundle params = new Bundle();
    protected OnClickListener positiveListener;
    protected OnClickListener negativeListener;

    public static EasyTypeDialogFragment newInstance() {
        return new EasyTypeDialogFragment();
    }

    public EasyTypeDialogFragment title(int titleId) {
        params.remove("title");
        params.putInt("titleId", titleId);
        return this;
    }

    /**
     * Text and resource titles are exclusive; the last one set is used.
     */
    public EasyTypeDialogFragment title(String title) {
        params.remove("titleId");
        params.putString("title", title);
        return this;
    }

    public EasyTypeDialogFragment content(String content) {
        params.putString("content", content);
        return this;
    }

    /**
     * Passed to GlideLoader.loadString; an empty or missing value hides the image view.
     */
    public EasyTypeDialogFragment image(String image) {
        params.putString("image", image);
        return this;
    }

    /**
     * type and action must both be non-empty for the positive button to dispatch; args may be
     * absent.
     */
    public EasyTypeDialogFragment type(String type) {
        params.putString("type", type);
        return this;
    }

    public EasyTypeDialogFragment action(String action) {
        params.putString("action", action);
        return this;
    }

    public EasyTypeDialogFragment args(String args) {
        params.putString("args", args);
        return this;
    }

    public EasyTypeDialogFragment positiveButton(int textId, OnClickListener listener) {
        params.putInt("positiveId", textId);
        this.positiveListener = listener;
        return this;
    }

    public EasyTypeDialogFragment negativeButton(int textId, OnClickListener listener) {
        params.putInt("negativeId", textId);
        this.negativeListener = listener;
        return this;
    }

    public EasyTypeDialogFragment cancelable(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    public void show(EasyActivity activity) {
        // Same flow as the alert dialog: skip a destroyed activity, attach the arguments, add the
        // fragment at once allowing state loss, and log any failure.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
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
        // Declared final so the button listener can read type, action and args at click time;
        // falls back to params when no arguments are set.
        final Bundle arguments = getArguments() != null ? getArguments() : params;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_layout, null);
        // Prefixing "" only makes the value a String; a missing content shows as empty text.
        ViewBinder.setText(view, R.id.easy_dialog_type_content, "" + arguments.getString("content", ""));
        ImageView imageView = ViewBinder.findView(view, R.id.easy_dialog_type_image);
        if (!TextUtils.isEmpty(arguments.getString("image"))) {
            imageView.setVisibility(View.VISIBLE);
            GlideLoader.with(getContext()).loadString(arguments.getString("image")).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The title is resolved once, so the same text is shown and passed to EasyTypeAction; an
        // empty title leaves the dialog without one.
        final String title = arguments.containsKey("titleId") ? getString(arguments.getInt("titleId")) : arguments.getString("title", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(view);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (arguments.containsKey("positiveId")) {
            builder.setPositiveButton(arguments.getInt("positiveId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        // The listener runs before the dispatch and cannot prevent it.
                        positiveListener.onClick(EasyTypeDialogFragment.this, which);
                    }
                    if (!TextUtils.isEmpty(arguments.getString("type")) && !TextUtils.isEmpty(arguments.getString("action"))) {
                        EasyTypeAction.executeWithParams(getActivity(), title, arguments.getString("type"), arguments.getString("action"), arguments.getString("args"));
                    }
                }
            });
        }
        if (arguments.containsKey("negativeId")) {
            builder.setNegativeButton(arguments.getInt("negativeId"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClick(EasyTypeDialogFragment.this, which);
                    }
                }
            });
        }
        // Defaults to cancelable; there is no cancel listener, so a cancel reaches neither button
        // listener.
        setCancelable(arguments.getBoolean("cancelable", true));
        return builder.create();
    }

    /**
     * position is the button constant the builder passes, BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface OnClickListener {
        void onClick(EasyTypeDialogFragment dialog, int position);
    }
}
