/*
 * Stand-in for the app backend's ad reward path (not served by any registry), part of StubServer:
 * /api/adplus/reward records a watched reward video per user (adBaseType and the reward extra
 * "rewardType=..&rewardAmount=..") and answers success. Kept in memory while the server runs.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class AdPlusApi {

    /** Every reward reported, oldest first: {user, adBaseType, extra, rewardType, rewardAmount, time}. */
    public final List<JsonObject> rewards = Collections.synchronizedList(new ArrayList<>());
    /**
     * Who reported a reward: the user area sets this to its session lookup; until then the
     * device's trackUserName param stands for the user.
     */
    public volatile Function<StubServer.Call, String> userOf = call -> call.param("trackUserName", "");

    AdPlusApi(StubServer server) {
        server.route("/api/adplus/reward", this::reward);
    }

    /** The rewards recorded for one user, oldest first. */
    public List<JsonObject> rewardsOf(String user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (rewards) {
            for (JsonObject reward : rewards) {
                if (reward.get("user").getAsString().equals(user)) {
                    list.add(reward);
                }
            }
        }
        return list;
    }

    private Object reward(StubServer.Call call) {
        String user = userOf.apply(call);
        if (user == null || user.isEmpty()) {
            return StubServer.fail(StubServer.CODE_FAILED, "not logged in");
        }
        String extra = call.param("extra", "");
        JsonObject reward = new JsonObject();
        reward.addProperty("user", user);
        reward.addProperty("adBaseType", call.param("adBaseType", ""));
        reward.addProperty("extra", extra);
        reward.addProperty("rewardType", extraValue(extra, "rewardType"));
        reward.addProperty("rewardAmount", extraValue(extra, "rewardAmount"));
        reward.addProperty("time", System.currentTimeMillis());
        rewards.add(reward);

        JsonObject data = new JsonObject();
        data.addProperty("payGoodsName", "");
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
