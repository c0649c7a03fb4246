/*
 * Stand-in for the app backend's goods paths (not served by any registry), part of StubServer:
 * the home feed (/api/daogouCommon/init), goods lists, the virtual categories, specials and shop
 * goods. Seeded from goods.json beside this file: goods, categories (with sub-categories and
 * banners), specials (with their tabs and the goods of each tab), shops, the home sections and the
 * sort tabs. Lists are filtered (hasCoupon, category, special and tab, shop), sorted by the sort
 * tab's tag (sortType: "" keeps the data order, "sale", "price_asc", "price_desc") and paged by
 * count/page. "{server}" in the data (image links) becomes the server's URL; /img/* answers a
 * plain PNG for each image link.
 */
package server;

import static server.StubServer.objects;
import static server.StubServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class DaogouGoodsApi {

    private final StubServer server;
    /** goods.json as read, "{server}" not yet replaced. */
    private final JsonObject data;

    DaogouGoodsApi(StubServer server) {
        this.server = server;
        this.data = server.readData("goods.json").getAsJsonObject();

        server.route("/api/daogouCommon/init", this::init)
                .route("/api/daogouGoods/goodsList", this::goodsList)
                .route("/api/daogouGoods/virtualCategoryList", this::virtualCategoryList)
                .route("/api/daogouGoods/virtualCategoryGoodsList", this::virtualCategoryGoodsList)
                .route("/api/daogouGoods/specialList", this::specialList)
                .route("/api/daogouGoods/specialGoodsList", this::specialGoodsList)
                .route("/api/daogouGoods/shopGoodsList", this::shopGoodsList)
                .route("/img/*", this::image);
    }

    /** The seed data with "{server}" replaced by the server's URL. */
    JsonObject data() {
        return server.withServerUrl(data);
    }

    /** A param as the app sends it; the app sends an unset value as "null". */
    private static String param(StubServer.Call call, String name) {
        String value = call.param(name, "");
        return "null".equals(value) ? "" : value;
    }

    // ---------------------------------------------------------------- lists

    /** The goods of a request: hasCoupon "1" keeps goods with a coupon, then sorted by sortType. */
    static List<JsonObject> filterAndSort(List<JsonObject> goods, StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        boolean couponOnly = "1".equals(param(call, "hasCoupon"));
        for (JsonObject item : goods) {
            if (!couponOnly || item.get("couponValue").getAsDouble() > 0) {
                list.add(item);
            }
        }
        Comparator<JsonObject> comparator = null;
        switch (param(call, "sortType")) {
            case "sale":
                comparator = Comparator.comparingInt((JsonObject g) -> g.get("saleQty").getAsInt()).reversed();
                break;
            case "price_asc":
                comparator = Comparator.comparingDouble(DaogouGoodsApi::finalPrice);
                break;
            case "price_desc":
                comparator = Comparator.comparingDouble(DaogouGoodsApi::finalPrice).reversed();
                break;
            default:
                break;
        }
        if (comparator != null) {
            // stable: equal keys keep the data order
            list.sort(comparator);
        }
        return list;
    }

    /** Price after coupon, as the list shows it. */
    private static double finalPrice(JsonObject goods) {
        double price = goods.get("salePrice").getAsDouble() - goods.get("couponValue").getAsDouble();
        return price > 0 ? price : goods.get("salePrice").getAsDouble();
    }

    static JsonObject listExtra(JsonObject data) {
        JsonObject extra = new JsonObject();
        extra.add("sortTabList", data.get("sortTabList"));
        extra.addProperty("openClickUrl", 0);
        extra.addProperty("rankingNum", 0);
        return extra;
    }

    private static JsonObject page(List<JsonObject> list, StubServer.Call call, JsonObject extra) {
        return StubServer.page(list, call.intParam("count", 20), call.intParam("page", 1), extra);
    }

    // ---------------------------------------------------------------- paths

    /** Home feed: a page of goods, the home sections and the top categories in extra. */
    private Object init(StubServer.Call call) {
        JsonObject data = data();
        JsonObject extra = data.getAsJsonObject("home").deepCopy();
        JsonArray categoryList = new JsonArray();
        for (JsonObject category : objects(data.get("categories"))) {
            categoryList.add(category(category));
        }
        extra.add("categoryList", categoryList);
        extra.addProperty("openClickUrl", 0);
        extra.addProperty("rankingNum", 0);
        return page(objects(data.get("goods")), call, extra);
    }

    private Object goodsList(StubServer.Call call) {
        JsonObject data = data();
        return page(filterAndSort(objects(data.get("goods")), call), call, listExtra(data));
    }

    /** The category index: top categories with their sub-categories and banners. */
    private Object virtualCategoryList(StubServer.Call call) {
        return StubServer.ok(data().get("categories"));
    }

    /**
     * Goods of a category: a top category holds the goods of its sub-categories and brings its
     * banners and sub-categories in extra; a sub-category holds its own goods.
     */
    private Object virtualCategoryGoodsList(StubServer.Call call) {
        JsonObject data = data();
        String categoryId = param(call, "categoryId");
        Set<String> ids = new LinkedHashSet<>();
        JsonObject extra = listExtra(data);
        for (JsonObject category : objects(data.get("categories"))) {
            if (string(category, "categoryId").equals(categoryId)) {
                JsonArray subList = new JsonArray();
                for (JsonObject sub : objects(category.get("subList"))) {
                    ids.add(string(sub, "categoryId"));
                    subList.add(category(sub));
                }
                extra.add("categoryList", subList);
                extra.add("topBannerList", category.get("topBannerList"));
            } else {
                for (JsonObject sub : objects(category.get("subList"))) {
                    if (string(sub, "categoryId").equals(categoryId)) {
                        ids.add(categoryId);
                    }
                }
            }
        }
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject item : objects(data.get("goods"))) {
            if (ids.contains(string(item, "categoryId"))) {
                goods.add(item);
            }
        }
        return page(filterAndSort(goods, call), call, extra);
    }

    private Object specialList(StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject special : objects(data().get("specials"))) {
            list.add(specialInfo(special));
        }
        return page(list, call, null);
    }

    /**
     * Goods of a special: those of the tab asked for, or of its first tab when none is given. Extra:
     * its tabs (specialTabList of id, tab, text), specialInfo and the sort tabs.
     */
    private Object specialGoodsList(StubServer.Call call) {
        JsonObject data = data();
        String specialId = param(call, "specialId");
        String tab = param(call, "specialTab");
        JsonObject special = null;
        for (JsonObject item : objects(data.get("specials"))) {
            if (string(item, "specialId").equals(specialId)) {
                special = item;
            }
        }
        if (special == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "no such special: " + specialId);
        }
        List<JsonObject> tabs = objects(special.get("tabs"));
        if (tab.isEmpty() && !tabs.isEmpty()) {
            // the first tab is the one the app shows selected
            tab = string(tabs.get(0), "tab");
        }
        Set<String> itemIds = new LinkedHashSet<>();
        JsonArray specialTabList = new JsonArray();
        for (JsonObject specialTab : tabs) {
            JsonObject tabInfo = new JsonObject();
            tabInfo.addProperty("id", specialId);
            tabInfo.addProperty("tab", string(specialTab, "tab"));
            tabInfo.addProperty("text", string(specialTab, "text"));
            specialTabList.add(tabInfo);
            if (tab.equals(string(specialTab, "tab"))) {
                for (JsonElement itemId : specialTab.getAsJsonArray("goods")) {
                    itemIds.add(itemId.getAsString());
                }
            }
        }
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject item : objects(data.get("goods"))) {
            if (itemIds.contains(string(item, "itemId"))) {
                goods.add(item);
            }
        }
        JsonObject extra = listExtra(data);
        extra.add("specialTabList", specialTabList);
        extra.add("specialInfo", specialInfo(special));
        return page(filterAndSort(goods, call), call, extra);
    }

    private Object shopGoodsList(StubServer.Call call) {
        JsonObject data = data();
        String shopId = param(call, "shopId");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject item : objects(data.get("goods"))) {
            if (string(item, "shopId").equals(shopId)) {
                goods.add(item);
            }
        }
        return page(filterAndSort(goods, call), call, listExtra(data));
    }

    /** A plain PNG, its colour taken from the path, for the image links of the data. */
    private Object image(StubServer.Call call) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((call.path.hashCode() & 0xFF) / 255f, 0.35f, 0.95f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- shapes

    /** A category as the lists send it: id, name and logo. */
    private static JsonObject category(JsonObject category) {
        JsonObject item = new JsonObject();
        item.addProperty("categoryId", string(category, "categoryId"));
        item.addProperty("categoryName", string(category, "categoryName"));
        item.addProperty("logo", string(category, "logo"));
        return item;
    }

    /** A special without its tabs (the app's Special). */
    private static JsonObject specialInfo(JsonObject special) {
        JsonObject item = special.deepCopy();
        item.remove("tabs");
        return item;
    }

    /** The seeded shops, for tests that open a shop's goods (GoodsListActivity shopId and shop). */
    public List<JsonObject> shops() {
        return objects(data().get("shops"));
    }

    /** The seeded goods, for tests. */
    public List<JsonObject> goods() {
        return objects(data().get("goods"));
    }
}
