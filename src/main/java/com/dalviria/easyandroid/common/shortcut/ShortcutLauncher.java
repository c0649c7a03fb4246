/*
 * Opens another app's launcher screen by handing EasyTypeAction.executeWithParams a class name and
 * a query-style string that carries the package name, a boolean extra and an intent flags value.
 */
package com.dalviria.easyandroid.common.shortcut;

import android.content.Context;

import com.dalviria.easyandroid.EasyTypeAction;

public class ShortcutLauncher {

    public static void openWeChatScanner(Context context) {
        String here = "pkgname=com.tencent.mm&LauncherUI.From.Scaner.Shortcut=true&_boolean=LauncherUI.From.Scaner.Shortcut&_flags=335544320";
        EasyTypeAction.executeWithParams(context, "", "class", "com.tencent.mm.ui.LauncherUI", here);
    }
}
