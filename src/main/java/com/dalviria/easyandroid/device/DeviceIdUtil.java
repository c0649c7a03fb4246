/*
 * Returns a persistent user identifier kept in three places: a shared-preference entry and a
 * config.ini file in each of two cache directories. Lookup order is preferences, then the first
 * file, then the second, and a new value is generated only if none holds a valid one. Whichever
 * value wins is trimmed, written back to preferences and copied into any file that does not yet
 * exist, so the copies restore each other when one is cleared. An existing file is never
 * overwritten, even if its content differs.
 */
package com.dalviria.easyandroid.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.files.FileUtil;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import java.io.File;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 获取设备ID
 *
 */

public class DeviceIdUtil {

    /**
     * A stored value counts only when its trimmed length is exactly 40; anything else is treated
     * as absent and the next source is tried.
     */
    private static boolean isValidUserId(String userName) {
        return !TextUtils.isEmpty(userName) && userName.trim().length() == 40;
    }

    /**
     * Builds a new id by placing the MD5 hex of a device identifier between a date string and a
     * time string.
     */
    private static String generateUserId(Context context) {
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern(""));
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern(""));
        String deviceId = DeviceUtils.getDeviceId2(context);
        // Emulators and devices with no id use the build display string plus the current
        // milliseconds instead, so such ids differ from one generation to the next.
        if (TextUtils.isEmpty(deviceId) || DeviceUtils.isEmulator(context)) {
            deviceId = Build.DISPLAY + "" + System.currentTimeMillis();
        }
        return date + Md5Utils.md5Hex(deviceId) + time;
    }

    /**
     * Preference key under which the id is cached; the same key is read and written on every path
     * through getUserId.
     */
    private static String userNameKey = "SP_TRACK_USER_NAME";

    public static String getUserId(Context context) {
        File config_dir1 = new File(CacheDir.getDir(context, ".android") + File.separator + "config.ini");
        File config_dir2 = new File(CacheDir.getDir(context, ".system") + File.separator + "config.ini");
        String userName = SpUtils.getString2(context, userNameKey, "");
        if (isValidUserId(userName)) {
            // Rewriting the trimmed value normalises any stored whitespace, so later reads return
            // exactly what is returned here.
            SpUtils.putString2(context, userNameKey, userName.trim());
            if (!config_dir1.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir1);
            }
            if (!config_dir2.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir2);
            }
            return userName.trim();
        }
        userName = FileUtil.readFile(context, config_dir1);
        if (isValidUserId(userName)) {
            SpUtils.putString2(context, userNameKey, userName.trim());
            if (!config_dir1.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir1);
            }
            if (!config_dir2.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir2);
            }
            return userName.trim();
        }
        userName = FileUtil.readFile(context, config_dir2);
        if (isValidUserId(userName)) {
            SpUtils.putString2(context, userNameKey, userName.trim());
            if (!config_dir1.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir1);
            }
            if (!config_dir2.exists()) {
                FileUtil.writeFile(context, userName.trim(), config_dir2);
            }
            return userName.trim();
        }
        userName = generateUserId(context);
        SpUtils.putString2(context, userNameKey, userName.trim());
        if (!config_dir1.exists()) {
            FileUtil.writeFile(context, userName.trim(), config_dir1);
        }
        if (!config_dir2.exists()) {
            FileUtil.writeFile(context, userName.trim(), config_dir2);
        }
        return userName.trim();
    }
}
