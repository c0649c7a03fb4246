/*
 * Checks the server for a newer build of the running app and shows a forced update dialog, an
 * optional one, or a toast. Local gates run first (channel, an hourly throttle for silent checks,
 * a stored version code). After that the installed version and channel are posted and the reply
 * decides the outcome. Both dialogs start the download service with the reply's URL.
 */
package cn.drabevex.android.autoupdate;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.download.DownloadService;

import io.reactivex.rxjava3.functions.Consumer;

public class AppUpdateChecker {

	/**
	 * showResult true means a user-requested check: it skips the hourly throttle and reports
	 * no-update or offline outcomes by toast.
	 */
	public static void checkUpdate(@NonNull final EasyActivity activity, final boolean showResult) {
		final String storeVerCode = SpUtils.getString2(activity, "store_vercode", "");
		final long verCode = PackageUtil.getVersionCode(activity);
		// Builds whose channel meta-data equals "google" in any case never check, not even on
		// request.
		if ("google".equalsIgnoreCase(PackageUtil.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
			return;
		}
		// automatic checks run at most once per hour
		if (!showResult && System.currentTimeMillis() - SpUtils.getLong(activity, "last_auto_update_time", 0L) < 60 * 60 * 1000) {
			return;
		}
		// Compares the stored code as text with the installed code: "42" and 42 match, so the
		// check stops as current; the empty default never matches.
		if (TextUtils.equals(storeVerCode, verCode + "")) {
			if (showResult) {
				ToastUtils.showToast(activity, R.string.tips_check_update_dialog_no_update);
			}
			return;
		}
		final ArrayMap<String, String> params = ActionParamParser.createParams(activity);
        params.put("verCode", verCode + "");
        params.put("channel", PackageUtil.getMetaDataValue(activity, "UMENG_CHANNEL") + "");
		EasyHttp.post(activity).url("/api/common/autoUpdate").params(params).observeToEasyObject(AppInfo.class)
				.subscribe(new Consumer<ValueResult<AppInfo>>() {
					@Override
					public void accept(@NonNull ValueResult<AppInfo> result) throws Throwable {
						// Stamped before the reply is judged, so any reply, even one that shows
						// nothing, starts a new hour for silent checks.
						SpUtils.putLong(activity, "last_auto_update_time", System.currentTimeMillis());
						if (result.code == 0 && result.value != null) {
							final AppInfo info = result.value;
							String dialogTitle = activity.getString(R.string.tips_check_update_dialog_find_version_title) + " "+ (TextUtils.isEmpty(info.getVerName()) ? "" : info.getVerName());
							String dialogMessage = TextUtils.isEmpty(info.getUpdateContent()) ? activity.getString(R.string.tips_check_update_dialog_find_version_message) : info.getUpdateContent();
							// A recommended other app (name and package set, package differing
							// from appPackage) swaps in the recommendation title and message; the
							// forced dialog keeps its fixed text.
							if (!TextUtils.isEmpty(info.getDownloadAppName()) && !TextUtils.isEmpty(info.getDownloadAppPackage()) && !TextUtils.equals(info.getDownloadAppPackage(), info.getAppPackage())) {
								dialogTitle = activity.getString(R.string.tips_check_update_dialog_find_ad_title);
								dialogMessage = String.format(activity.getString(R.string.tips_check_update_dialog_find_ad_message), info.getDownloadAppName());
							}
							// A platform that is too old ends the callback silently, skipping even
							// the toast requested by showResult.
							if (Build.VERSION.SDK_INT < info.getMinSdkCode()) {
								return;
							}
							// The forced branch is tested first: with minVerCode 40 and verCode
							// 50, installed 40 lands here and installed 45 falls through to the
							// optional branch.
							if (verCode <= info.getMinVerCode()) {
								String tips = activity.getString(R.string.tips_check_update_dialog_find_version_to_low);
								EasyAlertDialogFragment.newInstance().title(dialogTitle).content(tips).positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
									@Override
									public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
										DownloadService.newDownloadIntent().url(info.getDownloadUrl()).start(activity);
									}
								}).negativeButton(R.string.tips_check_update_dialog_close, new EasyAlertDialogFragment.ItemSelectListener() {
									@Override
									public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
										// With cancelable(false) the dialog has no other way out,
										// so declining leaves the current screen through the
										// activity's back handling.
										activity.onBackPressed();
									}
								}).cancelable(false).show(activity);
								return;
							} else if (verCode < info.getVerCode()) {
								EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).title(dialogTitle).content(dialogMessage).positiveButton(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
									@Override
									public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
										DownloadService.newDownloadIntent().url(info.getDownloadUrl()).start(activity);
									}
								}).negativeButton(R.string.dialog_cancel, null) .show(activity);
								return;
							}
						}
						// Reached on a nonzero code, a missing value, or an installed version that
						// is not below verCode.
						if (showResult) {
							if (NetworkUtils.isConnected(activity)) {
								ToastUtils.showToast(activity, R.string.tips_check_update_no);
							} else {
								ToastUtils.showToast(activity, R.string.tips_no_network);
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Throwable {
						// The throttle stamp is not written on this path, so a failed silent check
						// may run again on the next call.
						if (showResult) {
							if (NetworkUtils.isConnected(activity)) {
								ToastUtils.showToast(activity, R.string.tips_check_update_no);
							} else {
								ToastUtils.showToast(activity, R.string.tips_no_network);
							}
						}
					}
				});
    }
}
