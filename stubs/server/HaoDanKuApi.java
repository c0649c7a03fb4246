/*
 * Stand-in for the app backend's HaoDanKu paths (not served by any registry), part of StubServer.
 * Seeded from haodanku.json beside this file: a pool of goods, the daily-hits posts (each one goods
 * of the pool with its copy text, time and pictures) and the subject posts (copy text with the
 * goods of the pool they name, plus plain pictures). Both lists are paged by count/page.
 *   /api/daogouCommon/selectedItem   daily hits: the goods fields merged with the post's fields;
 *                                    extra {"openClickUrl":0}
 *   /api/daogouCommon/subjectHot     subject posts: addtime, share_times, name, copy_content and
 *                                    item_data (the goods, then {"itempic":...} for each picture)
 * Goods keys: itemid, itemtitle, itempic, itemprice, couponmoney, tkrates, shoptype, couponurl.
 * "{server}" in the data (image links) becomes the server's URL; the images come from /img/*.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HaoDanKuApi {

    private final StubServer server;
    /** haodanku.json as read, "{server}" not yet replaced. */
    private final JsonObject data;

    HaoDanKuApi(StubServer server) {
        this.server = server;
        this.data = server.readData("haodanku.json").getAsJsonObject();
        server.route("/api/daogouCommon/selectedItem", this::selectedItem)
                .route("/api/daogouCommon/subjectHot", this::subjectHot);
    }

    /** The seed data with "{server}" replaced by the server's URL. */
    private JsonObject data() {
        return server.withServerUrl(data);
    }

    private static JsonObject findGoods(JsonObject data, String itemId) {
        for (JsonElement goods : data.getAsJsonArray("goods")) {
            if (goods.getAsJsonObject().get("itemid").getAsString().equals(itemId)) {
                return goods.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private Object selectedItem(StubServer.Call call) {
        JsonObject data = data();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("selectedItems")) {
            JsonObject post = element.getAsJsonObject();
            JsonObject item = findGoods(data, post.get("itemid").getAsString());
            if (item == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> entry : post.entrySet()) {
                item.add(entry.getKey(), entry.getValue());
            }
            list.add(item);
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("openClickUrl", 0);
        return StubServer.page(list, call.intParam("count", 20), call.intParam("page", 1), extra);
    }

    private Object subjectHot(StubServer.Call call) {
        JsonObject data = data();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("subjectHots")) {
            JsonObject post = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("addtime", post.get("addtime"));
            item.add("share_times", post.get("share_times"));
            item.add("name", post.get("name"));
            item.add("copy_content", post.get("copy_content"));
            JsonArray itemData = new JsonArray();
            for (JsonElement itemId : post.getAsJsonArray("items")) {
                JsonObject goods = findGoods(data, itemId.getAsString());
                if (goods != null) {
                    itemData.add(goods);
                }
            }
            if (post.has("pics")) {
                for (JsonElement pic : post.getAsJsonArray("pics")) {
                    JsonObject picture = new JsonObject();
                    picture.add("itempic", pic);
                    itemData.add(picture);
                }
            }
            item.add("item_data", itemData);
            list.add(item);
        }
        return StubServer.page(list, call.intParam("count", 20), call.intParam("page", 1), null);
    }
}
