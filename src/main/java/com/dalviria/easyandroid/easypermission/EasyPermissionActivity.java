/*
 * Runs one permission request for PermissionHelper and reports the outcome through
 * PermissionHelper's static listeners, then finishes with a fade. onCreate reads the request code
 * and permission array from the launching intent. initData then takes one of three paths: it opens
 * the unknown-sources settings screen for the install-packages case, asks the system for the
 * permissions, or reports a grant at once. The answer returns through onActivityResult for the
 * settings screen or onRequestPermissionsResult for the system prompt, and each path ends by
 * dispatching or notifying and then finishing.
 */
package com.dalviria.easyandroid.easypermission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.device.PackageUtils;

public class EasyPermissionActivity extends EasyActivity {

    /**
     * Extra keys that PermissionHelper.PermissionBuilder uses to pass the code and the permission
     * array.
     */
    public static final String EXTRA_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EXTRA_PERMISSIONS = "EX_PERMISSIONS";
    protected int requestCode;
    protected String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent; the builder sends a positive code.
        requestCode = IntentExtras.getInt(getIntent(), EXTRA_REQUEST_CODE, 0);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // With no permissions it finishes as cancelled; a finishing activity gets no initData.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.showToastText(this, "permissions is null");
            setResult(RESULT_CANCELED);
            finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
        }
    }

    @Override
    public void initData() {
        // A lone REQUEST_INSTALL_PACKAGES goes to the per-app unknown-sources screen instead of
        // the permission prompt; below O, or when installs are already allowed, it reports granted
        // at once.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PackageUtils.canInstallUnknownApps(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), requestCode);
            } else {
                PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
                finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
            }
        } else if (!PermissionHelper.hasPermissions(this, permissions)) {
            // The outcome arrives in onRequestPermissionsResult.
            PermissionHelper.requestPermissions(this, requestCode, permissions);
        } else {
            PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
            finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this activity's own code are handled; resultCode is not read, and the
        // state is checked again after the user returns from settings.
        if (requestCode == this.requestCode) {
            if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PackageUtils.canInstallUnknownApps(this)) {
                    PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_DENIED);
                    finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
                } else {
                    PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
                    finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
                }
            } else if (!PermissionHelper.hasPermissions(this, permissions)) {
                PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_DENIED);
                finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
            } else {
                PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
                finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Works on the permissions array the system returned, not the field; if the PackageUtil
        // check fails, the result is reported as denied at once.
        if (!PackageUtil.hasRequestedPermissions(this, permissions)) {
            PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_DENIED);
            finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
        } else if (PermissionHelper.hasPermissions(this, permissions)) {
            PermissionHelper.dispatchResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
            finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
        } else {
            // Still denied but a rationale may be shown: requestCallback gets onDenied. Otherwise,
            // as after the user picks "don't ask again", requestCallback gets onGranted; under
            // requestWithDialog that opens the go-to-settings dialog.
            if (PermissionHelper.shouldShowRationale(this, permissions)) {
                PermissionHelper.notifyDenied(requestCode, permissions);
                finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
            } else {
                PermissionHelper.notifyGranted(requestCode, permissions);
                finishWithAnimation(R.anim.easy_hold,R.anim.easy_fade_out);
            }
        }
    }
}
