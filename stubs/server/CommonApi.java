/*
 * Stand-in for the app backend's common paths (not served by any registry), part of StubServer:
 * remote config (preload), update check, area list, short URLs, share tokens and push topics.
 * Seeded from preload.json, app_info.json and areas.json beside this file; the rest is kept in
 * memory while the server runs.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CommonApi {
    /** The app's CODE_SHARE_ERROR. */
    public static final int CODE_SHARE_ERROR = 43000;

    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final SecureRandom random = new SecureRandom();
    private final StubServer server;

    /** Remote config handed out by /api/common/preloadlist (server_url and timestamp are added). */
    public final Map<String, String> config = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    public final JsonObject appInfo;
    public final List<JsonObject> areas = new ArrayList<>();
    /** short code → long URL */
    public final Map<String, String> shortUrls = new ConcurrentHashMap<>();
    /** share token code → {title, img, type, action, args} */
    public final Map<String, JsonObject> shareTokens = new ConcurrentHashMap<>();
    /** device token → subscribed topics */
    public final Map<String, Set<String>> pushTopics = new ConcurrentHashMap<>();

    CommonApi(StubServer server) {
        this.server = server;
        for (JsonElement item : server.readData("preload.json").getAsJsonArray()) {
            JsonObject o = item.getAsJsonObject();
            config.put(o.get("key").getAsString(), o.get("value").getAsString());
        }
        appInfo = server.readData("app_info.json").getAsJsonObject();
        for (JsonElement item : server.readData("areas.json").getAsJsonArray()) {
            areas.add(item.getAsJsonObject());
        }

        server.route("/api/common/preloadlist", this::preloadList)
                .route("/api/common/autoUpdate", this::autoUpdate)
                .route("/api/common/arealist", this::areaList)
                .route("/api/common/shorten", this::shorten)
                .route("/s/*", this::expand)
                .route("/api/sharetoken/add", this::shareTokenAdd)
                .route("/api/sharetoken/get", this::shareTokenGet)
                .route("/api/push/subscribeTopicTags", call -> topic(call, true))
                .route("/api/push/unsubscribeTopicTags", call -> topic(call, false));
    }

    /** Items {key, value}: the config, this server as server_url, and the server time. */
    private Object preloadList(StubServer.Call call) {
        JsonArray items = new JsonArray();
        synchronized (config) {
            for (Map.Entry<String, String> entry : config.entrySet()) {
                // The signing certificate check's value is never handed out
                if (!"app_signature".equals(entry.getKey())) {
                    items.add(item(entry.getKey(), entry.getValue()));
                }
            }
        }
        items.add(item("server_url", server.getUrl()));
        items.add(item("timestamp", "" + System.currentTimeMillis()));
        return StubServer.ok(items);
    }

    private static JsonObject item(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    /** The newer version when the caller's verCode is lower; otherwise no value. */
    private Object autoUpdate(StubServer.Call call) {
        int verCode = call.intParam("verCode", 0);
        String channel = call.param("channel", "");
        JsonObject info = server.withServerUrl(appInfo);
        String infoChannel = info.has("channel") ? info.get("channel").getAsString() : "";
        boolean channelMatches = infoChannel.isEmpty() || infoChannel.equals(channel);
        if (channelMatches && verCode < info.get("verCode").getAsInt()) {
            return StubServer.ok(info);
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "already the latest version");
        return answer;
    }

    /** The areas whose parent is parentId (0 = provinces). */
    private Object areaList(StubServer.Call call) {
        int parentId = call.intParam("parentId", 0);
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject area : areas) {
            if (area.get("parentid").getAsInt() == parentId) {
                children.add(area);
            }
        }
        return StubServer.ok(children);
    }

    /** A short URL (this server's /s/code) for longUrl; the same long URL keeps its code. */
    private Object shorten(StubServer.Call call) {
        String longUrl = call.param("longUrl", "");
        if (longUrl.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "longUrl missing");
        }
        String code = null;
        synchronized (shortUrls) {
            for (Map.Entry<String, String> entry : shortUrls.entrySet()) {
                if (entry.getValue().equals(longUrl)) {
                    code = entry.getKey();
                }
            }
            if (code == null) {
                do {
                    code = randomCode(6);
                } while (shortUrls.containsKey(code));
                shortUrls.put(code, longUrl);
            }
        }
        JsonObject value = new JsonObject();
        value.addProperty("shortUrl", server.getUrl() + "/s/" + code);
        value.addProperty("longUrl", longUrl);
        return StubServer.ok(value);
    }

    /** GET /s/code redirects to the long URL. */
    private Object expand(StubServer.Call call) {
        String longUrl = shortUrls.get(call.path.substring("/s/".length()));
        if (longUrl == null) {
            return StubServer.Reply.json(404, StubServer.fail(StubServer.CODE_NOT_FOUND, "no such short url"));
        }
        return StubServer.Reply.redirect(longUrl);
    }

    /** Keeps {title, img, type, action, args} under a new code; answers the code and the token text. */
    private Object shareTokenAdd(StubServer.Call call) {
        JsonObject token = new JsonObject();
        token.addProperty("title", call.param("title", ""));
        JsonArray img = new JsonArray();
        try {
            img = JsonParser.parseString(call.param("img", "[]")).getAsJsonArray();
        } catch (Exception e) {
            // a bad img list keeps none
        }
        token.add("img", img);
        token.addProperty("type", call.param("type"));
        token.addProperty("action", call.param("action"));
        token.addProperty("args", call.param("args"));
        String code;
        synchronized (shareTokens) {
            do {
                code = randomCode(8);
            } while (shareTokens.containsKey(code));
            shareTokens.put(code, token);
        }
        JsonObject value = token.deepCopy();
        value.addProperty("code", code);
        // The app finds "&code&" (or "∞code∞") in the clipboard
        value.addProperty("token", "&" + code + "&");
        return StubServer.ok(value);
    }

    /** The share token of "code" (with or without its marks). */
    private Object shareTokenGet(StubServer.Call call) {
        String code = call.param("code", "").replaceAll("^[^0-9a-zA-Z]+|[^0-9a-zA-Z]+$", "");
        JsonObject token = shareTokens.get(code);
        if (token == null) {
            return StubServer.fail(CODE_SHARE_ERROR, "share token not found");
        }
        return StubServer.ok(token);
    }

    private Object topic(StubServer.Call call, boolean subscribe) {
        String topic = call.param("topic", "");
        String device = call.param("deviceToken", "");
        if (device.isEmpty()) {
            device = call.param("brandToken", "");
        }
        if (topic.isEmpty() || device.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "topic and deviceToken needed");
        }
        Set<String> topics = pushTopics.computeIfAbsent(device, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        return StubServer.ok(null);
    }

    private String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
