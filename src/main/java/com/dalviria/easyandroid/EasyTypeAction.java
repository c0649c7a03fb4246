/*
 * Turns a typed action into an Android operation. The types are: download through DownloadService,
 * show a web page in EasyWebActivity, start an activity by class name, launch an installed app,
 * copy to the clipboard, open a file, or fire an intent built from an action or URI. The args
 * string is parsed by ActionParamParser into a map whose entries become string extras. Reserved
 * keys such as _flags, _category and _integer are then applied by applyIntentOptions.
 * executeAction returns true when it started or scheduled something, and false otherwise. URL
 * actions whose address maps to a string resource are rerouted to the class type.
 */
package com.dalviria.easyandroid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.device.NotificationUtil;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.files.FileUtil;
import com.dalviria.easyandroid.http.download.DownloadService;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Map;

public class EasyTypeAction {
    /**
     * Default request codes, used when an Activity context starts a target and the caller gave no
     * positive request code.
     */
    public static final int REQUEST_CODE_WEB = 10011;
    public static final int REQUEST_CODE_CLASS = 10012;
    public static final int REQUEST_CODE_APP = 10013;
    public static final int REQUEST_CODE_ACTION = 10014;

    /**
     * Types are matched with equalsIgnoreCase, so "URL" and "url" pick the same branch.
     */
    public static String TYPE_DOWNLOAD = "download";
    public static String TYPE_URL = "url";
    public static String TYPE_CLASS = "class";
    public static String TYPE_APP = "app";
    public static String TYPE_CLIPBOARD = "clipboard";
    public static String TYPE_FILE = "file";
    public static String TYPE_ACTION = "action";

    /**
     * Dots become underscores to form a resource name, so "com.x.Main" looks up a string named
     * "com_x_Main". If that resource exists its text replaces the key. Otherwise the key,
     * including an empty or null one, comes back unchanged.
     */
    public static String resolveStringResource(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            String resName = key.replace(".", "_");
            if (ResourceUtils.getStringId(context, resName) > 0) {
                key = context.getString(ResourceUtils.getStringId(context, resName));
            }
        }
        return key;
    }

    public static String resolveUrlTitle(Context context, String url) {
        String title = null;
        if (url.trim().startsWith("http:") || url.trim().startsWith("https:")) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }

            String resName = url.replace(":", "").replace(".", "_").replace("/", "__");
            if (ResourceUtils.getStringId(context, resName) > 0) {
                title = context.getString(ResourceUtils.getStringId(context, resName));
            }
        }
        return title;
    }

    /**
     * 设置Intent Target属性
     */
    private static void applyIntentOptions(Intent intent, ArrayMap<String, String> map) {
        // Each reserved key is checked in its own try block, so a bad value for one key does not
        // stop the others from being applied.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                if (TextUtils.equals(entry.getKey(), "_flags")) {
                    // setFlags replaces any flags already set. Callers add FLAG_ACTIVITY_NEW_TASK
                    // afterwards, so that flag survives.
                    intent.setFlags(Integer.parseInt(map.get(entry.getKey())));
                }
            } catch (Exception e) {
            }
            // category
            try {
                if (TextUtils.equals(entry.getKey(), "_category")) {
                    intent.addCategory(map.get(entry.getKey()));
                }
            } catch (Exception e) {
            }
            // boolean
            try {
                if (TextUtils.equals(entry.getKey(), "_boolean")) {
                    // The value lists other map keys separated by commas, and their values are
                    // re-put as typed extras, replacing the string extras of the same name. For
                    // example, _integer="count" with count="3" gives an int extra count=3. One
                    // failed parse ends the rest of that list.
                    for (String key : entry.getValue().split(",")) {
                        intent.putExtra(key, Boolean.parseBoolean(map.get(key)));
                    }
                }
            } catch (Exception e) {
            }
            // Integer
            try {
                if (TextUtils.equals(entry.getKey(), "_integer")) {
                    for (String key : entry.getValue().split(",")) {
                        intent.putExtra(key, Integer.parseInt(map.get(key)));
                    }
                }
            } catch (Exception e) {
            }
            // float
            try {
                if (TextUtils.equals(entry.getKey(), "_float")) {
                    for (String key : entry.getValue().split(",")) {
                        intent.putExtra(key, Float.parseFloat(map.get(key)));
                    }
                }
            } catch (Exception e) {
            }
            // double
            try {
                if (TextUtils.equals(entry.getKey(), "_double")) {
                    for (String key : entry.getValue().split(",")) {
                        intent.putExtra(key, Double.parseDouble(map.get(key)));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean execute(Context context, String title, String type, String action) {
        // An empty args string and request code -1 mean no extras and the default request code for
        // the type.
        return executeWithParams(context, title, type, action, "");
    }

    public static boolean executeWithParams(Context context, String title, String type, String action, String args) {
        return executeAction(context, title, type, action, args, -1, false);
    }

    public static boolean executeWithRequestCode(Context context, String title, String type, String action, String args, int requestCode) {
        return executeAction(context, title, type, action, args, requestCode, false);
    }

    /**
     * The result flag only matters for the class type, where it forwards the started activity's
     * result instead of requesting one.
     */
    public static boolean executeAction(final Context context, final String title, final String type, final String action, final String args, int requestCode, boolean result) {
        SimpleArrayMap<String, String> simpleMap;
        ArrayMap<String, String> map;
        Intent intent;
        Intent intent1;
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (TYPE_DOWNLOAD.equalsIgnoreCase(type)) {
            // The concatenation hands the parser the text "null" rather than a null reference when
            // args is null.
            simpleMap = ActionParamParser.parseParams("" + args);
            // Defaults to true when args lack the key. Otherwise it is true only for "1" or
            // "true".
            boolean showNotification = simpleMap == null || !simpleMap.containsKey("showNotification") ? true : TextUtils.equals(simpleMap.get("showNotification"), "1") || TextUtils.equals(simpleMap.get("showNotification"), "true");
            // autoInstall and autoOpen are true unless the key is present with a value other than
            // "1" or "true".
            boolean autoInstall = simpleMap != null && simpleMap.containsKey("autoInstall") && !TextUtils.equals(simpleMap.get("autoInstall"), "1") && !TextUtils.equals(simpleMap.get("autoInstall"), "true") ? false : true;
            boolean autoOpen = simpleMap != null && simpleMap.containsKey("autoOpen") && !TextUtils.equals(simpleMap.get("autoOpen"), "1") && !TextUtils.equals(simpleMap.get("autoOpen"), "true") ? false : true;
            String url = action;
            // The download opens on completion if either flag is true, so autoInstall=0 alone
            // still opens it because autoOpen defaults to true.
            DownloadService.newDownloadIntent().url(url)
                    .autoOpen(autoInstall || autoOpen)
                    .showNotification(showNotification)
                    .start(context);
            return true;
        } else if (TYPE_URL.equalsIgnoreCase(type) && URLUtil.isNetworkUrl(action)) {
            String urlTitle = resolveUrlTitle(context, action);
            if (!TextUtils.isEmpty(urlTitle)) {
                // The resource text is treated as a class name and goes through the class branch,
                // so it is resolved once more there.
                return executeAction(context, title, TYPE_CLASS, urlTitle, args, requestCode, result);
            } else {
                intent = new Intent(context, EasyWebActivity.class)
                        .putExtra("title", TextUtils.isEmpty(title) ? "" : title)
                        .putExtra("url", TextUtils.isEmpty(action) ? "" : action);
                // Args entries are added after title and url, so args can override either of them.
                map = ActionParamParser.parseParams("" + args);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                applyIntentOptions(intent, map);
                // An Activity context waits for a result. Any other context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity outside a task.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_WEB);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        } else if (TYPE_CLASS.equalsIgnoreCase(type)) {
            intent = new Intent().putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            map = ActionParamParser.parseParams("" + args);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            applyIntentOptions(intent, map);

            // The package comes from the "pkgname" arg, or this app's package if that is absent.
            // The class name is the action, after resource lookup.
            intent.setClassName(map != null && map.containsKey("pkgname") ? map.get("pkgname") : context.getPackageName(), resolveStringResource(context, action));
            // An unresolvable component is not started and the method falls through to return
            // false.
            if (ActivityUtils.canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    if (result) {
                        // Plain startActivity with FORWARD_RESULT passes the new activity's result
                        // back to whoever started this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        ((Activity) context).startActivity(intent);
                    } else {
                        ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_CLASS);
                    }
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        } else if (TYPE_APP.equalsIgnoreCase(type)) {
            // The action names the package to launch. A null launch intent, meaning no launchable
            // app, ends in false.
            intent = PackageUtil.getLaunchIntent(context, "" + action);
            map = ActionParamParser.parseParams("" + args);
            if (intent != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                applyIntentOptions(intent, map);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_APP);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        } else if (TYPE_CLIPBOARD.equalsIgnoreCase(type)) {
            // The clipboard type only works when the context is an EasyActivity. action selects
            // plain text, an intent parsed from args as a URI, or a URI.
            if (context instanceof EasyActivity) {
                if (TextUtils.equals(action, "text")) {
                    ClipboardUtils.copyText((EasyActivity) context, args, "");
                    return true;
                } else if (TextUtils.equals(action, "intent")) {
                    try {
                        ClipboardUtils.copyIntent((EasyActivity) context, Intent.parseUri(args, 0), "");
                        return true;
                    } catch (URISyntaxException e) {
                        // A malformed intent URI is logged, and the call then falls through to
                        // return false.
                        LogUtils.error(e, e.getMessage());
                    }
                }
                if (TextUtils.equals(action, "uri")) {
                    ClipboardUtils.copyUri((EasyActivity) context, Uri.parse(args), "");
                    return true;
                }
            }
        } else if (TYPE_FILE.equalsIgnoreCase(type)) {
            String channel = PackageUtil.getMetaDataValue(context, "UMENG_CHANNEL");
            // For the "google" channel, APK files are refused without prompting.
            if ("google".equalsIgnoreCase(channel) && action.endsWith("apk")) {
                return false;
            } else if (action.endsWith("apk") && context instanceof EasyActivity) {
                // Asks for install permission before opening the APK. true is returned at once,
                // before the user answers.
                PermissionHelper.request((EasyActivity) context)
                        .setPermissions("android.permission.REQUEST_INSTALL_PACKAGES")
                        .requestWithDialog(new PermissionHelper.PermissionResultListener() {
                            @Override
                            public void onGranted(int requestCode, String[] permissions) {
                                // The file path comes from action and is opened only if some app
                                // can handle it.
                                Intent intent = FileUtil.openFileIntent(context, new File(action));
                                if (ActivityUtils.canResolveIntent(context, intent)) {
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onDenied(int requestCode, String[] permissions) {
                                if (context instanceof EasyActivity) {
                                    EasyAlertDialogFragment.newInstance()
                                            .title(R.string.easypermission_settings_dialog_title)
                                            .content(R.string.easypermission_install_dialog_message)
                                            .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
                                                @Override
                                                public void onItemSelected(EasyAlertDialogFragment fragment, int id) {
                                                    // Confirming the dialog reruns the whole action,
                                                    // which asks for the permission again.
                                                    EasyTypeAction.executeWithParams(context, title, type, action,args);
                                                }
                                            })
                                            .setOnCancelListener(new EasyAlertDialogFragment.ItemSelectListener() {
                                                @Override
                                                public void onItemSelected(EasyAlertDialogFragment fragment, int id) {
                                                    // Cancelling posts a notification instead. Tapping
                                                    // it, or its action button, sends the same file
                                                    // action to DownloadService. A fresh request code
                                                    // keeps each PendingIntent distinct, and
                                                    // FLAG_IMMUTABLE is used from Android M on.
                                                    PendingIntent p1 = PendingIntent.getService(context, NotificationUtil.nextRequestCode(context), new Intent(context, DownloadService.class).putExtra("title", title).putExtra("type", "file").putExtra("action", action).putExtra("args", ""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                                                    NotificationCompat.Action action1 = new NotificationCompat.Action(0, action.endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), p1);
                                                    // The "<package>.update" channel is created before
                                                    // the notification that names it is shown.
                                                    NotificationUtil.createChannel(context, context.getPackageName() + ".update", context.getString(R.string.notification_channel_update));
                                                    // The tag is the file path and the progress bar is
                                                    // full, so the notification reads as a finished
                                                    // download.
                                                    NotificationUtil.createBuilder(context).withTag(action).withContentTitle(title).withContentText(context.getString(R.string.download_finish) + " 100%").withProgress(100, 100).withContentIntent(p1).addActions(action1).withChannelId(context.getPackageName() + ".update").show();
                                                }
                                            }).show((EasyActivity) context);
                                } else {
                                    PendingIntent p1 = PendingIntent.getService(context, NotificationUtil.nextRequestCode(context), new Intent(context, DownloadService.class).putExtra("title", title).putExtra("type", "file").putExtra("action", action).putExtra("args", ""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                                    NotificationCompat.Action action1 = new NotificationCompat.Action(0, action.endsWith("apk") ? context.getString(R.string.download_click_to_install) : context.getString(R.string.download_click_to_open), p1);
                                    NotificationUtil.createChannel(context, context.getPackageName() + ".update", context.getString(R.string.notification_channel_update));
                                    NotificationUtil.createBuilder(context).withTag(action).withContentTitle(title).withContentText(context.getString(R.string.download_finish) + " 100%").withProgress(100, 100).withContentIntent(p1).addActions(action1).withChannelId(context.getPackageName() + ".update").show();
                                }
                            }
                        });
                return true;
            } else {
                // Reached for non-APK files, or for APKs when the context is not an EasyActivity.
                // The file is opened directly if an app can handle it.
                intent = FileUtil.openFileIntent(context, new File(action));
                if (ActivityUtils.canResolveIntent(context, intent)) {
                    context.startActivity(intent);
                    return true;
                }
            }
        } else if (TYPE_ACTION.equalsIgnoreCase(type)) {
            intent1 = new Intent();
            map = ActionParamParser.parseParams("" + args);
            // When args carry "data", the action is the intent action and data is the URI.
            // Otherwise it is an ACTION_VIEW of the action itself, so "tel:123" with no data views
            // tel:123.
            if (map.containsKey("data")) {
                intent1.setAction(action);
                intent1.setData(Uri.parse(map.get("data")));
            } else {
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(action));
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                intent1.putExtra(entry.getKey(), entry.getValue());
            }
            applyIntentOptions(intent1, map);
            // The "pkgname" arg limits resolution to that one package.
            if (map != null && map.containsKey("pkgname"))
                intent1.setPackage(map.get("pkgname"));
            if (ActivityUtils.canResolveIntent(context, intent1)) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent1, requestCode > 0 ? requestCode : REQUEST_CODE_ACTION);
                } else {
                    context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        }
        // Reached for an unknown type, or when the target could not be resolved or launched.
        return false;
    }

    /**
     * Serializable holder for the type, action, args and title strings that executeAction takes.
     */
    public static class TypeActionArgs implements Serializable {
        private String type, action, args, title;

        public String getAction() {
            return action;
        }

        public String getArgs() {
            return args;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
