/*
 * Handles a tapped push notification. The JSON in the intent's "body" extra is parsed, its
 * optional "extra" object is flattened into a query string, and the message is routed by
 * display_type and the nested body's after_open value to EasyTypeAction or UmengPushUtils.
 * Whatever the payload holds, the activity then finishes with a hold and fade-out transition, so
 * it never stays on screen.
 */
package com.dalviria.easyandroid.util.umeng;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengNotifyClickActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.json.GsonHelper;

import java.lang.reflect.Type;

/**
 * 打开推送消息时打开的Activity.
 */
public class PushAgentActivity extends UmengNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("body"))) {
            // 解析消息体
            JsonObject bodyJsonObject = GsonHelper.fromJson2(intent.getStringExtra("body"), JsonObject.class);
            // Messages lacking display_type or a "body" object skip all routing and fall through
            // to finish().
            if (GsonHelper.hasKey(bodyJsonObject, "display_type") && GsonHelper.hasJsonObject(bodyJsonObject, "body")) {
                JsonObject actionJsonObject = bodyJsonObject.get("body").getAsJsonObject();
                // Stays empty when there are no extras, so the class and URL actions then receive
                // "" as their parameters.
                String extras = "";
                // 自定义参数转成Map后拼接为查询串
                if (GsonHelper.hasKey(bodyJsonObject, "extra")) {
                    JsonObject extrasJsonObject = GsonHelper.getJsonObject(bodyJsonObject, "extra");
                    Gson gson = new GsonBuilder().create();
                    // Typed as ArrayMap<String, String> so Gson reads each extra entry as a pair
                    // of strings.
                    Type type = TypeToken.getParameterized(ArrayMap.class, String.class, String.class).getType();
                    ArrayMap<String, String> extraMaps = gson.fromJson(extrasJsonObject, type);
                    if (extraMaps != null && extraMaps.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (String key : extraMaps.keySet()) {
                            builder.append("&").append(key).append("=").append(extraMaps.get(key));
                        }
                        // Every pair is prefixed with '&', and substring(1) drops the first one.
                        // For example, {"a":"1","b":"2"} builds "&a=1&b=2" and yields "a=1&b=2".
                        // Keys and values are appended as they are, with no encoding.
                        extras = builder.toString().substring(1);
                    }
                }

                // 判断是否是通知推送
                if (GsonHelper.getString(bodyJsonObject, "display_type", "").equals("notification")) {
                    // go_app:打开应用
                    // go_url: 跳转到URL
                    // go_activity:打开特定的activity
                    // go_custom:用户自定义内容。
                    // 打开应用
                    if (GsonHelper.getString(actionJsonObject, "after_open", "").equals("go_app")) {
                        EasyTypeAction.execute(PushAgentActivity.this, "", "app", getPackageName());
                    }

                    // 打开特定的activity
                    if (GsonHelper.getString(actionJsonObject, "after_open", "").equals("go_activity") && GsonHelper.hasKey(actionJsonObject, "activity")) {
                        // Requires the "activity" key. Its string value is passed as a class
                        // target together with the extras query string.
                        EasyTypeAction.executeWithParams(PushAgentActivity.this, "", "class", GsonHelper.getString(actionJsonObject, "activity", ""), extras);
                    }

                    // 跳转到URL
                    if (GsonHelper.getString(actionJsonObject, "after_open", "").equals("go_url") && GsonHelper.hasKey(actionJsonObject, "url")) {
                        EasyTypeAction.executeWithParams(PushAgentActivity.this, "", "url", GsonHelper.getString(actionJsonObject, "url", ""), extras);
                    }

                    // 用户自定义内容。
                    if (GsonHelper.getString(actionJsonObject, "after_open", "").equals("go_custom")) {
                        // For notifications, go_custom hands the nested body's "custom" string to
                        // UmengPushUtils. Custom display_type messages below do the same
                        // regardless of after_open.
                        UmengPushUtils.handleCustomAction(PushAgentActivity.this, GsonHelper.getString(actionJsonObject, "custom", ""));
                    }
                }

                // 判断是否是自定义消息
                if (GsonHelper.getString(bodyJsonObject, "display_type", "").equals("custom")) {
                    // 用户自定义内容。
                    UmengPushUtils.handleCustomAction(PushAgentActivity.this, GsonHelper.getString(actionJsonObject, "custom", ""));
                }
            }
        }

        // Runs even when the intent is null or its body is empty.
        finish();
        overridePendingTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
