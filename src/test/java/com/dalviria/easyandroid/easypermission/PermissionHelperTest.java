/*
 * Drives PermissionHelper's request flow for the camera permission under Robolectric. A request
 * from a host activity starts EasyPermissionActivity for a result. The test builds that activity
 * from the captured intent, feeds it the system's answer, and reads which listener callback ran.
 * The cases are a permission already granted, a denial followed by cancelling the settings dialog,
 * and a denial in an app whose package declares no permissions.
 */
package com.dalviria.easyandroid.easypermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dalviria.easyandroid.EasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** A permission request reports granted or denied to its listener, through EasyPermissionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one word and a space, so a callback that ran twice would show up as
     * "granted granted ".
     */
    private final StringBuilder results = new StringBuilder();
    private final PermissionHelper.PermissionResultListener listener = new PermissionHelper.PermissionResultListener() {
        public void onGranted(int requestCode, String[] permissions) { results.append("granted "); }
        public void onDenied(int requestCode, String[] permissions) { results.append("denied "); }
    };

    /**
     * Robolectric only records the started intent, so the permission activity is built here from
     * that intent to run the rest of the flow.
     */
    private EasyPermissionActivity askForCamera(EasyActivity host) {
        PermissionHelper.request(host).setPermissions(Manifest.permission.CAMERA).requestWithDialog(listener);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EasyPermissionActivity.class, request).setup().get();
    }

    @Test
    public void aGrantedPermissionIsReportedAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        EasyPermissionActivity request = askForCamera(Robolectric.buildActivity(EasyActivity.class).setup().get());
        assertEquals("granted ", results.toString());
        // The permission was granted beforehand, so the listener is called during setup and the
        // activity finishes without asking the system.
        assertTrue(request.isFinishing());
    }

    @Test
    public void aDeniedPermissionOffersSettingsAndCancelReportsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        EasyActivity host = Robolectric.buildActivity(EasyActivity.class).setup().get();
        EasyPermissionActivity request = askForCamera(host);
        // For a denied permission the activity asks the system, and the shadow keeps that request
        // so the test can check it was for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        request.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(request.isFinishing());
        // Running the main looper's queued work lets the settings dialog appear after the activity
        // has begun finishing.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog ignores taps within 0.5 s of an earlier one (ClickUtils keeps the last tap's
        // time across tests, while Robolectric's clock restarts with each test).
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the settings offer is what reports the denial; before the tap the listener
        // has not been called.
        assertEquals("denied ", results.toString());
    }

    @Test
    public void inAnAppThatDeclaresNoPermissionsADenialIsReported() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Setting the package's declared permission list to null stands in for an app that
        // requests no permissions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
        EasyPermissionActivity request = askForCamera(Robolectric.buildActivity(EasyActivity.class).setup().get());
        request.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied ", results.toString());
        assertTrue(request.isFinishing());
    }
}
