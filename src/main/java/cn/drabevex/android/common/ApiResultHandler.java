/*
 * Maps the code field of a JSON API reply to a follow-up screen: a download action, the login
 * screen, or the phone-bind screen. Only codes 10001, 11001, 11002 and 11003 are acted on; the
 * other constants are not examined here.
 */
package cn.drabevex.android.common;

import android.content.Intent;

import androidx.annotation.Nullable;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserPhoneBindActivity;
import cn.drabevex.android.user.UserSession;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;

public class ApiResultHandler {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAILED = -1;
	public static final int CODE_NET_ERROR = -2;

	public static final int CODE_PARAM_ERROR = 10000;
	public static final int CODE_DOWNLOAD_REQUIRED = 10001;
	public static final int CODE_UPDATE_REQUIRED = 10002;

	public static final int CODE_SERVICE_BUSY = 11000;
	public static final int CODE_LOGIN_REQUIRED = 11001;
	public static final int CODE_TOKEN_EXPIRED = 11002;
	public static final int CODE_PHONE_BIND_REQUIRED = 11003;

	public static final int CODE_VIP_REQUIRED = 12000;

	public static final int CODE_PAY_ERROR = 40000;
	public static final int CODE_ORDER_ERROR = 41000;
	public static final int CODE_ACCOUNT_ERROR = 42000;
	public static final int CODE_SHARE_ERROR = 43000;
	public static final int CODE_THIRD_PARTY_ERROR = 44000;

	/**
	 * Returns false when the result was handled by starting another screen.
	 */
	public static boolean handleResult(@Nullable EasyActivity context, @Nullable JsonObject result) {
		String msg = GsonHelper.getString(result, "message", "");
		// An absent code reads as CODE_FAILED, which matches no branch, so the method returns
		// true.
		int code = GsonHelper.getInt(result, "code", CODE_FAILED);
		if (CODE_DOWNLOAD_REQUIRED == code) {
			// Each branch needs a live activity; with a null or destroyed one the code falls
			// through to an unhandled true.
			if (context != null && !ActivityUtils.isActivityDestroyed(context)) {
				ToastUtils.showToastText(context, msg);
				// The data field, read as a string, is the download target; request code 20051 is
				// shared with the login branch.
				EasyTypeAction.executeWithRequestCode(context, "", "download", result.get("data").getAsString(), "", 20051);
				return false;
			}
		} else if (CODE_LOGIN_REQUIRED == code || CODE_TOKEN_EXPIRED == code) {
			if (context != null && !ActivityUtils.isActivityDestroyed(context)) {
				// The reply's message travels to the login screen as the tips parameter.
				EasyTypeAction.executeWithRequestCode(context, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips="+msg, 20051);
				return false;
			}
		} else if (CODE_PHONE_BIND_REQUIRED == code) {
			if (context != null && !ActivityUtils.isActivityDestroyed(context)) {
				// Data is parsed into the session's user class; a null result skips the bind
				// screen and returns true.
				UserBase user = GsonHelper.fromJsonElement(result.get("data"), UserSession.getUserClass(context));
				if (user != null) {
					// The bind screen works on the signed-in user, so the user in data is saved first
					UserSession.saveUser(context, user);
					Intent intent = new Intent(context, UserPhoneBindActivity.class);
					// Request code 20055 lets the activity tell a bind result apart from the 20051
					// results.
					context.startActivityForResult(intent, 20055);
					return false;
				}
			}
		}
		return true;
	}

}
