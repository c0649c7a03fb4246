// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): registration
// gives a device token made and kept on this device (there is no push server), and enable/disable,
// aliases and tags are kept here and answer their callbacks as the SDK does. The message and
// click handlers are kept for the messages a push channel delivers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final SharedPreferences preferences;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<>();
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * The callback runs before register returns; the SDK answers only after its server registers
     * the device.
     */
    public void register(IUmengRegisterCallback callback) {
        String token = preferences.getString("device_token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public String getRegistrationId() {
        return preferences.getString("device_token", "");
    }

    /**
     * Empty here; the SDK's onAppStart records each launch for its push statistics.
     */
    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        preferences.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        preferences.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        preferences.edit().putString("no_disturb", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    public void setNotificationPlaySound(int mode) {
        preferences.edit().putInt("play_sound", mode).apply();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    /**
     * Only one alias per type is kept, in memory, so a repeat call replaces it; the SDK's addAlias
     * lets one type hold several aliases.
     */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        synchronized (aliases) {
            aliases.put(aliasType, alias);
        }
        callBack.onMessage(true, "alias added");
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (aliases) {
            removed = alias.equals(aliases.get(aliasType));
            if (removed) {
                aliases.remove(aliasType);
            }
        }
        callBack.onMessage(removed, removed ? "alias deleted" : "alias not found");
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
