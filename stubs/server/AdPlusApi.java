/*
 * Stand-in for the app backend's ad reward path (not served by any registry), part of StubServer:
 * /api/adplus/reward records a watched reward video for the signed-in user of the "token" cookie
 * (UserAccountApi): adBaseType and the reward extra "rewardType=..&rewardAmount=..". The stand-in's
 * rule: each watched video grants the user one VIP day (vipType 20) through the grant of a paid
 * order (PayApi), and the answer names it (payGoodsName " 1 day", payGoodsNum 1). Kept in memory
 * while the server runs.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdPlusApi {

    /** Every reward reported, oldest first: {userId, adBaseType, extra, rewardType, rewardAmount, time}. */
    public final List<JsonObject> rewards = Collections.synchronizedList(new ArrayList<>());
    private final StubServer server;

    AdPlusApi(StubServer server) {
        this.server = server;
        server.route("/api/adplus/reward", this::reward);
    }

    /** The rewards recorded for one user, oldest first. */
    public List<JsonObject> rewardsOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (rewards) {
            for (JsonObject reward : rewards) {
                if (reward.get("userId").getAsString().equals(userId)) {
                    list.add(reward);
                }
            }
        }
        return list;
    }

    private Object reward(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String extra = call.param("extra", "");
        JsonObject reward = new JsonObject();
        reward.addProperty("userId", user.userId);
        reward.addProperty("adBaseType", call.param("adBaseType", ""));
        reward.addProperty("extra", extra);
        reward.addProperty("rewardType", extraValue(extra, "rewardType"));
        reward.addProperty("rewardAmount", extraValue(extra, "rewardAmount"));
        reward.addProperty("time", System.currentTimeMillis());
        rewards.add(reward);
        synchronized (server.user) {
            server.pay.grantVip(user, 20, 1);
        }

        JsonObject data = new JsonObject();
        data.addProperty("payGoodsName", " 1 day");
        data.addProperty("payGoodsNum", 1);
        return StubServer.ok(data);
    }

    /** The value of one "name=value" pair of the extra, or "". */
    private static String extraValue(String extra, String name) {
        for (String pair : extra.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
