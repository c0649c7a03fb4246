/*
 * Checks and requests runtime permissions, routing each request through EasyPermissionActivity. A
 * PermissionBuilder from request or requestFromFragment collects the permissions, a code and an
 * optional rationale. It stores the listener and callback in static fields and launches the
 * activity, which calls dispatchResult, notifyGranted or notifyDenied when the answer comes.
 * resultListener receives the final granted or denied outcome, while requestCallback is consulted
 * only when a prompt ends without a full grant. Because both listeners are static, a new request
 * replaces those of any earlier one still pending.
 */
package com.dalviria.easyandroid.easypermission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

public class PermissionHelper {

    /**
     * Used when the builder's code is zero or negative.
     */
    public static final int REQUEST_CODE = 10031;

    /**
     * Static, set by the builder; dispatchResult does nothing while it is null.
     */
    protected static PermissionResultListener resultListener;
    /**
     * Static; reached through notifyGranted and notifyDenied, which the activity calls only when a
     * prompt ended without all permissions granted.
     */
    protected static PermissionRequestCallback requestCallback;

    /**
     * Returns PERMISSION_GRANTED below M, for a null context or for an empty array; otherwise
     * stops at the first permission that fails. ContextCompat gives the plain grant and yields
     * PERMISSION_DENIED; PermissionChecker also applies app-op restrictions, so a granted
     * permission whose op is blocked yields PERMISSION_DENIED_APP_OP.
     */
    public static int checkPermissions(Context context, String... permissions) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permissions) {
                int count = ContextCompat.checkSelfPermission(context, s);
                if (count != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.debug("checkSelfPermission -1 "+s);
                    return PermissionChecker.PERMISSION_DENIED;
                } else {
                    count = PermissionChecker.checkSelfPermission(context, s);
                    if (count != PermissionChecker.PERMISSION_GRANTED) {
                        LogUtils.debug("checkSelfPermission -2 "+s);
                        return PermissionChecker.PERMISSION_DENIED_APP_OP;
                    }
                }
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return checkPermissions(context, permissions) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any code other than PERMISSION_GRANTED counts as denied.
     */
    public static void dispatchResult(int requestCode, String[] permissions, int resultCode) {
        if (resultListener != null) {
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                resultListener.onGranted(requestCode, permissions);
            } else {
                resultListener.onDenied(requestCode, permissions);
            }
        }
    }

    /**
     * True if any single permission should show a rationale; always false below M.
     */
    public static boolean shouldShowRationale(EasyActivity activity, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (String s : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void notifyGranted(int requestCode, String... permissions) {
        if (requestCallback != null) {
            requestCallback.onGranted(requestCode, permissions);
        }
    }

    public static void notifyDenied(int requestCode, String... permissions) {
        if (requestCallback != null) {
            requestCallback.onDenied(requestCode, permissions);
        }
    }

    /**
     * Tries, in order, the notification settings action with EXTRA_APP_PACKAGE on O and later, the
     * same action with "app_package" and "app_uid" extras on Lollipop and later, and finally the
     * app details screen; each of the first two intents is started only if something can handle
     * it.
     */
    @SuppressLint("InlinedApi")
    public static void openNotificationSettings(EasyActivity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            if (ActivityUtils.canResolveIntent(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            if (ActivityUtils.canResolveIntent(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        openAppSettings(activity, requestCode);
    }

    /**
     * Started without a resolve check, as the last fallback.
     */
    public static void openAppSettings(EasyActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static PermissionBuilder request(EasyActivity activity) {
        return new PermissionBuilder(activity);
    }

    public static PermissionBuilder requestFromFragment(EasyFragment fragment) {
        return new PermissionBuilder(fragment);
    }

    /**
     * The answer goes to the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(EasyActivity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public interface PermissionResultListener {
        void onGranted(int requestCode, String[] permissions);

        void onDenied(int requestCode, String[] permissions);
    }

    public interface PermissionRequestCallback {
        void onGranted(int requestCode, String[] permissions);

        void onDenied(int requestCode, String[] permissions);
    }

    public static class PermissionBuilder {

        /**
         * context is the EasyActivity or EasyFragment that launches the request; activity is used
         * for strings and dialogs.
         */
        private String[] permissions;
        private int requestCode;
        private Object context;
        private String rationale;
        private EasyActivity activity;

        public PermissionBuilder(@NonNull EasyActivity context) {
            this.context = context;
            this.activity = context;
        }

        public PermissionBuilder(@NonNull EasyFragment context) {
            this.context = context;
            // The activity is read once here; setRationaleResId and requestWithDialog use it.
            this.activity = context.getEasyActivity();
        }

        public PermissionBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Private, so listeners are set only through requestWithDialog and requestWith.
         */
        private PermissionBuilder setResultListener(PermissionResultListener resultListener) {
            PermissionHelper.resultListener = resultListener;
            return this;
        }

        private PermissionBuilder setCallback(PermissionRequestCallback requestCallback) {
            PermissionHelper.requestCallback = requestCallback;
            return this;
        }

        /**
         * Without a result listener nothing is launched. Otherwise a code of zero or below becomes
         * REQUEST_CODE, e.g. setRequestCode(0) launches with 10031. The same code goes into the
         * intent and into startActivityForResult, which is called on the fragment when the request
         * came from one. A context of neither type launches nothing.
         */
        private void startRequest() {
            if (resultListener == null) {
                LogUtils.error("permission callback is null");
            } else {
                int requestCode = this.requestCode <= 0 ? REQUEST_CODE : this.requestCode;
                if (context instanceof EasyActivity) {
                    EasyActivity activity = (EasyActivity) context;
                    Intent intent = new Intent(activity, EasyPermissionActivity.class);
                    intent.putExtra(EasyPermissionActivity.EXTRA_REQUEST_CODE, requestCode);
                    intent.putExtra(EasyPermissionActivity.EXTRA_PERMISSIONS, permissions);
                    activity.startActivityForResult(intent, requestCode);
                } else if (context instanceof EasyFragment) {
                    EasyFragment fragment = (EasyFragment) context;
                    Intent intent = new Intent(fragment.getContext(), EasyPermissionActivity.class);
                    intent.putExtra(EasyPermissionActivity.EXTRA_REQUEST_CODE, requestCode);
                    intent.putExtra(EasyPermissionActivity.EXTRA_PERMISSIONS, permissions);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        }


        /**
         * Uses the rationale if set, otherwise the settings dialog message. When a prompt ends
         * denied with no rationale to show, onGranted opens a non-cancelable dialog: OK opens app
         * settings with the same code, and cancel dispatches denied. A denial that has a rationale
         * dispatches denied directly.
         */
        public void requestWithDialog(PermissionResultListener resultListener) {
            String message;
            if (!TextUtils.isEmpty(this.rationale)) {
                message = this.rationale;
            } else {
                activity.getString(R.string.easypermission_rationale_dialog_message);
                message = activity.getString(R.string.easypermission_settings_dialog_message);
            }
            final String message1 = message;
            setCallback(new PermissionRequestCallback() {
                @Override
                public void onGranted(int requestCode, String[] permissions) {

                    EasyAlertDialogFragment.newInstance().title(R.string.easypermission_settings_dialog_title).content(message1)
                            .cancelable(false)
                            .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
                                @Override
                                public void onItemSelected(EasyAlertDialogFragment dialogFragment, int which) {
                                    // Ignores rapid repeat taps.
                                    if (ClickUtils.isFastClick()) {
                                        return;
                                    }
                                    openAppSettings(activity, requestCode);
                                }
                            }).negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialogFragment, int which) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            dispatchResult(requestCode, permissions, PackageManager.PERMISSION_DENIED);
                        }
                    }).show(activity);
                }

                @Override
                public void onDenied(int requestCode, String[] permissions) {
                    dispatchResult(requestCode, permissions, PackageManager.PERMISSION_DENIED);
                }
            }).setResultListener(resultListener).startRequest();
        }


        /**
         * The caller supplies both; the callback decides what happens after a denial.
         */
        public void requestWith(PermissionResultListener resultListener, PermissionRequestCallback callback) {
            setCallback(callback).setResultListener(resultListener).startRequest();
        }

        /**
         * Resolved immediately through the builder's activity.
         */
        public PermissionBuilder setRationaleResId(int resId) {
            rationale = activity.getString(resId);
            return this;
        }

        public PermissionBuilder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }
    }
}
