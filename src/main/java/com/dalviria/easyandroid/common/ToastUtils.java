/*
 * Shows long-duration toasts from a context or fragment through a builder that first resolves the
 * text. It shows the toast only with a non-null context, non-empty text, the main thread and, for
 * an activity context, an activity not yet destroyed. One static Toast is shared, so each new
 * toast cancels the previous one.
 */
package com.dalviria.easyandroid.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.device.ActivityUtils;

public class ToastUtils {
    public static void showToast(Context context, int resId) {
        ToastBuilder.forContext(context).setTextResource(resId).show();
    }

    public static void showToastText(Context context, CharSequence text) {
        ToastBuilder.forContext(context).setText(text).show();
    }

    public static void showToastFragment(Fragment fragment, int resId) {
        ToastBuilder.forFragment(fragment).setTextResource(resId).show();
    }

    public static void showToastFragmentText(Fragment fragment, CharSequence text) {
        ToastBuilder.forFragment(fragment).setText(text).show();
    }

    public static class ToastBuilder {
        private Context context;
        private CharSequence text;
        /**
         * Last shown toast, kept across builders so that show can cancel it first.
         */
        private static Toast toast;

        private ToastBuilder(Context context) {
            this.context = context;
        }

        public static ToastBuilder forContext(Context context) {
            // The application context is never an Activity, so the destroyed check in show does
            // not apply to these toasts.
            return new ToastBuilder(context.getApplicationContext());
        }

        public static ToastBuilder forFragment(Fragment fragment) {
            // A detached fragment gives a null context, so show does nothing.
            return new ToastBuilder(fragment.getContext());
        }

        public void show() {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Calls from other threads are dropped, not posted to the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            if (context instanceof Activity) {
                if (ActivityUtils.isActivityDestroyed((Activity) context)) {
                    return;
                }
            }
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setText(text);
            toast.show();
        }

        public ToastBuilder setTextResource(int resId) {
            // An id of zero or below leaves any earlier text unchanged.
            if (context != null && resId > 0) {
                text = context.getString(resId);
            }
            return this;
        }

        public ToastBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }
    }

}
