/*
 * Wraps the push endpoints of the app's server. pushSend only builds a send request for the caller
 * to run. subscribeTopic and unsubscribeTopic first offer the topic to UmengPushUtils. When it
 * does not take the topic, they post the device token, stored brand token, brand and topic to the
 * server, and success and failure both come back through the same callback.
 */
package cn.drabevex.android.push;

import android.content.Context;
import android.os.Build;

import androidx.collection.ArrayMap;

import cn.drabevex.android.common.ApiResultHandler;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class PushTopicApi {

	/**
	 * All arguments go in as given alongside the common params; no subscribe happens here, so the
	 * returned request is the caller's to execute.
	 */
	public static EasyHttpPost pushSend(Context context, String title, String text, String uid, String aliasType,
					  String afterOpen, String custom, String startTime) {
		ArrayMap<String, String> map = ActionParamParser.createParams(context);
		map.put("title", title);
		map.put("text", text);
		map.put("uid", uid);
		map.put("alias_type", aliasType);
		map.put("after_open", afterOpen);
		map.put("custom", custom);
		map.put("start_time", startTime);
		return EasyHttp.post(context).url("/api/push/pushSend")
				.params(map);
	}

    public static void subscribeTopic(Context context, String topic, Consumer<BaseResult> callback) {
		// A true return means the push library took the request and the callback was handed to it,
		// so no server call is made.
		if (UmengPushUtils.subscribeTopic(context, topic, callback)) {
			return;
		}
		ArrayMap<String, String> map = ActionParamParser.createParams(context);
		map.put("deviceToken", UmengPushUtils.getDeviceToken(context));
		map.put("brandToken", SpUtils.getString2(context, "brand_token", ""));
		// Locale.US keeps uppercasing independent of the device language, so the brand value stays
		// stable.
		map.put("brand", Build.BRAND.toUpperCase(Locale.US));
		map.put("topic", topic);
		EasyHttp.post(context).url("/api/push/subscribeTopicTags").params(map).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
			@Override
			public void accept(BaseResult result) throws Throwable {
				if (callback != null) {
					callback.accept(result);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Throwable {
				if (callback != null) {
					// Errors become a CODE_FAILED result carrying the exception message, so the
					// callback sees one type for both outcomes; with a null callback the result is
					// dropped.
					callback.accept(new BaseResult(ApiResultHandler.CODE_FAILED, throwable.getMessage()));
				}
			}
		});
	}

    /**
     * Mirrors subscribeTopic step for step, posting the same fields to the unsubscribe endpoint
     * instead.
     */
    public static void unsubscribeTopic(Context context, String topic, Consumer<BaseResult> callback) {
		if (UmengPushUtils.unsubscribeTopic(context, topic, callback)) {
			return;
		}
		ArrayMap<String, String> map = ActionParamParser.createParams(context);
		map.put("deviceToken", UmengPushUtils.getDeviceToken(context));
		map.put("brandToken", SpUtils.getString2(context, "brand_token", ""));
		map.put("brand", Build.BRAND.toUpperCase(Locale.US));
		map.put("topic", topic);
		EasyHttp.post(context).url("/api/push/unsubscribeTopicTags").params(map).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
			@Override
			public void accept(BaseResult result) throws Throwable {
				if (callback != null) {
					callback.accept(result);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Throwable {
				if (callback != null) {
					callback.accept(new BaseResult(ApiResultHandler.CODE_FAILED, throwable.getMessage()));
				}
			}
		});
    }
}
