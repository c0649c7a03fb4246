/*
 * Checks whether a web URL belongs to a configured list of shopping domains and, if it does, opens
 * it in the com.taobao.taobao package. The domain list and the on/off switches come from SpUtils
 * preferences, each with a default. openTaobao checks the switch first, then isTaobaoUrl, then
 * that the package is installed. It then rewrites ids in the URL and tries a tbopen deep link when
 * that is enabled, otherwise the plain URL. It returns true only when an activity was started.
 */
package com.dalviria.easyandroid.common.taobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.text.UrlCodec;

public class TaobaoOpener {
    /**
     * Used when the context is an Activity, so that its onActivityResult can recognise the return.
     */
    public static final int REQUEST_CODE_TAOBAO = 10081;

    public static boolean isTaobaoUrl(Context context, String str) {
        if (!TextUtils.isEmpty(str) && URLUtil.isNetworkUrl(str)) {
            String string2 = SpUtils.getString2(context, "open_taobao_domains", "taobao.com;tmall.com;tmall.hk;ele.me");
            if (!TextUtils.isEmpty(string2)) {
                // Matching is a substring test on the host, so with the entry tmall.com the host
                // detail.m.tmall.com matches. An empty entry, for example from two adjacent
                // semicolons, would match every host.
                for (String str2 : string2.split(";")) {
                    Uri parse = Uri.parse(str);
                    if (parse != null && parse.getHost() != null) {
                        String host = parse.getHost();
                        if (host.contains(str2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean openTaobao(Context context, String str) {
        // Any stored value other than "1" disables opening. The default "1" enables it.
        if (!TextUtils.equals(SpUtils.getString2(context, "open_taobao_client", "1"), "1")) {
            return false;
        }
        if (isTaobaoUrl(context, str)) {
            if (!PackageUtils.isPackageInstalled(context, "com.taobao.taobao")) {
                return false;
            }
            // Every mm_ followed by three underscore-separated digit groups, for example mm_1_2_3,
            // is replaced by the partner id. The value stored under daogou_partner_pid is used,
            // and the AliMamaConfig value is only the default.
            String replaceAll = str.replaceAll("mm_[0-9]+_[0-9]+_[0-9]+", SpUtils.getString2(context, "daogou_partner_pid", AliMamaConfig.getConfig(context, "ali_mama_pid")));
            Intent intent = new Intent();
            intent.setPackage("com.taobao.taobao");
            intent.setAction("android.intent.action.VIEW");
            // The whole rewritten URL is URL-encoded into the h5Url query value.
            intent.setData(Uri.parse("tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&h5Url=" + UrlCodec.encode(replaceAll, "UTF-8")));
            // The deep link is tried only when the preference is "1" (the default is "0") and some
            // activity can resolve the intent.
            if (TextUtils.equals(SpUtils.getString2(context, "open_taobao_by_tbopen_link", "0"), "1") && ActivityUtils.canResolveIntent(context, intent)) {
                ToastUtils.showToast(context, R.string.tips_entering_taobao);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAOBAO);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
            // Fall back to opening the plain URL in the Taobao app
            intent.setData(Uri.parse(replaceAll));
            // Only the data changes here. The package and VIEW action set above still apply, so
            // this intent resolves only inside that app.
            if (ActivityUtils.canResolveIntent(context, intent)) {
                ToastUtils.showToast(context, R.string.tips_entering_taobao);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAOBAO);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }
        }
        // Also reached when the URL does not match or when neither intent resolves.
        return false;
    }

}
