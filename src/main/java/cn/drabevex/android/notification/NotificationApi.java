/*
 * Reads the unread notification count from the server and mirrors it both in the preferences and
 * in the mine page's entry text. The entry switches between its plain label and a label formatted
 * with the count.
 */
package cn.drabevex.android.notification;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserApi;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.http.EasyHttp;

import io.reactivex.rxjava3.functions.Consumer;

public class NotificationApi {

    /**
     * Fetches the signed-in user's unread notification count, keeps it under
     * "notification_unread_count" and shows it on the "mine" page's notification entry when that
     * entry is on screen. Failures leave the stored count as it is.
     */
    public static void fetchUnreadCount(Activity activity) {
        // The common user params tell the server whose count to return.
        EasyHttp.post(activity).url("/api/notification/unreadCount").params(UserApi.buildCommonParams(activity))
                .observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject json) throws Throwable {
                        // Only an answer with code 0 and an object in data is used; any other
                        // answer is ignored, the same way a failure is.
                        if (json.has("code") && json.get("code").getAsInt() == 0 && json.has("data") && json.get("data").isJsonObject()) {
                            int count = json.getAsJsonObject("data").get("count").getAsInt();
                            SpUtils.putInt(activity, "notification_unread_count", count);
                            // If the screen is destroyed or the entry is not in this activity's
                            // views, only the stored count is updated.
                            TextView entry = ActivityUtils.isActivityDestroyed(activity) ? null : activity.findViewById(R.id.user_mine_notification);
                            if (entry != null) {
                                // For example, a count of 3 shows the notification_unread_count
                                // text formatted with 3, while 0 restores the plain label.
                                entry.setText(count > 0 ? activity.getString(R.string.notification_unread_count, count) : activity.getString(R.string.user_mine_notification));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                    }
                });
    }
}
