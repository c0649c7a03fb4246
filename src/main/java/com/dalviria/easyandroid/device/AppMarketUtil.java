package com.dalviria.easyandroid.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开应用市场，评价此应用
 *
 */

public class AppMarketUtil {

    /**
     * 打开应用市场的请求码
     */
    public static final int MARKET_REQUEST_CODE = 0x2757;

    /**
     * Uses the calling app's own package name, so the page opened is this app's listing.
     */
    public static boolean openAppMarket(final EasyActivity activity) {
        return openAppMarket(activity, activity.getPackageName());
    }

    /**
     * 打开应用市场评论
     */
    public static boolean openAppMarket(final EasyActivity activity, String pkgName) {
        // Nothing is shown or started for a destroyed activity; the method then returns false
        // without a toast.
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkgName));
            final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);/*判断能接收此intent的APP数*/
            // Stored string of market package names to skip, with a built-in default package
            // string when the preference is unset.
            final String ignoreMarketForComment = SpUtils.getString2(activity, "ignore_comment_app_markets", "com.android.vending");
            // Filtering only runs when more than one market resolves; with a single handler that
            // market is used even if it appears in the skip string.
            if (resolveInfos != null && resolveInfos.size() > 1 && !TextUtils.isEmpty(ignoreMarketForComment)) {
                final List<ResolveInfo> fResolveInfos = new ArrayList<>();
                if (!TextUtils.isEmpty(ignoreMarketForComment)) {
                    for (int i = 0; i < resolveInfos.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        // The test is substring containment on the whole stored string, so any
                        // market whose package name appears anywhere in it is dropped; no
                        // separator format is required.
                        if (!ignoreMarketForComment.contains(resolveInfo.activityInfo.packageName)) {
                            fResolveInfos.add(resolveInfos.get(i));
                        }
                    }
                }
                if (fResolveInfos.size() > 1) {
                    String[] as = new String[fResolveInfos.size()];
                    for (int i = 0; i < fResolveInfos.size(); i++) {
                        // Labels are built in the same order as fResolveInfos, so the index the
                        // dialog reports maps straight back to the package to target.
                        as[i] = activity.getPackageManager().getApplicationLabel(PackageUtil.getApplicationInfo2(activity, fResolveInfos.get(i).activityInfo.packageName, 16384)).toString();
                    }
                    EasyAlertDialogFragment.newInstance()
                            .title(R.string.dialog_choose_app_market)
                            .items(as, new EasyAlertDialogFragment.ItemSelectListener() {
                                @Override
                                public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                                    // Pinning the package sends the VIEW intent to the chosen
                                    // market rather than raising the system chooser.
                                    intent.setPackage(fResolveInfos.get(index).activityInfo.packageName);/*设置指定接收APP的包名*/
                                    activity.startActivityForResult(intent,
                                            MARKET_REQUEST_CODE);
                                }
                            })
                            .show(activity);
                    // True here means the dialog was shown, not that the user picked a market.
                    return true;
                } else if (fResolveInfos.size() == 1) {
                    intent.setPackage(fResolveInfos.get(0).activityInfo.packageName);/*设置指定接收APP的包名*/
                    activity.startActivityForResult(intent,
                            MARKET_REQUEST_CODE);
                    return true;
                }
            }
            // Reached when the skip string is empty, when only one market resolved, or when
            // filtering removed all of them; for example, two markets that both appear in the skip
            // string leave an empty filtered list, and both are offered here.
            if (resolveInfos != null && resolveInfos.size() > 1) {
                String[] as = new String[resolveInfos.size()];
                for (int i = 0; i < resolveInfos.size(); i++) {
                    as[i] = activity.getPackageManager().getApplicationLabel(PackageUtil.getApplicationInfo2(activity, resolveInfos.get(i).activityInfo.packageName, 16384)).toString();
                }
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_choose_app_market)
                        .items(as, new EasyAlertDialogFragment.ItemSelectListener() {
                            @Override
                            public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                                intent.setPackage(resolveInfos.get(index).activityInfo.packageName);/*设置指定接收APP的包名*/
                                activity.startActivityForResult(intent,
                                        MARKET_REQUEST_CODE);
                            }
                        })
                        .show(activity);
                return true;
            } else if (resolveInfos != null && resolveInfos.size() == 1) {
                intent.setPackage(resolveInfos.get(0).activityInfo.packageName);/*设置指定接收APP的包名*/
                activity.startActivityForResult(intent,
                        MARKET_REQUEST_CODE);
                return true;
            } else {
                ToastUtils.showToast(activity, R.string.tips_no_app_market);
            }
        }
        return false;
    }
}
