/*
 * Stand-in for the app backend's notification paths (not served by any registry), part of
 * StubServer: each user's notifications with a read flag, kept in memory; the app asks for the
 * number of unread ones (the list itself is a web page of the portal).
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationApi {
    /** One notification of a user. */
    public static class Notification {
        public String title = "";
        public String content = "";
        public boolean read;
    }

    private final StubServer server;

    /** userId → that user's notifications */
    private final Map<String, List<Notification>> notifications = new ConcurrentHashMap<>();

    NotificationApi(StubServer server) {
        this.server = server;
        server.route("/api/notification/unreadCount", this::unreadCount);
    }

    /** Sends a notification to userId (unread). */
    public void send(String userId, String title, String content) {
        Notification notification = new Notification();
        notification.title = title;
        notification.content = content;
        notifications.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>())).add(notification);
    }

    /** {count}: the signed-in user's unread notifications. */
    private Object unreadCount(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "login required");
        }
        int count = 0;
        List<Notification> list = notifications.getOrDefault(user.userId, Collections.emptyList());
        synchronized (list) {
            for (Notification notification : list) {
                if (!notification.read) {
                    count++;
                }
            }
        }
        JsonObject value = new JsonObject();
        value.addProperty("count", count);
        return StubServer.ok(value);
    }
}
