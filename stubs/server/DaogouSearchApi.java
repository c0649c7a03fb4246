/*
 * Stand-in for the app backend's search, goods detail, tao token and tool paths (not served by
 * any registry), part of StubServer. It works on the goods of goods.json (DaogouGoodsApi):
 *   /api/daogouGoods/goodsSearchV3      goods whose name or subtitle holds every word of
 *                                       searchInfo, filtered (hasCoupon, isTmall), sorted
 *                                       (sortType) and paged by the cursor mamaBeginItemId (the
 *                                       item the next page begins with; "" at the end), else by
 *                                       page/count; past the last page an empty list
 *   /api/daogouGoods/goodsDetailV3      one goods (coupon period derived from createAt: 30 days)
 *                                       with recommendGoodsList (same category first) in extra
 *   /api/daogouGoods/goodsExtraInfo, shopInfo, goodsDetailPics, /api/daogouCommon/searchSuggestionList
 *                                       the detail's extra info, its shop, description pictures,
 *                                       and the goods names matching a keyword (GET)
 *   /api/daogouCommon/hotWords          hot words, hot actions, small banners
 *   /api/daogouCommon/createTaoToken, /api/daogouGoods/alimamaUlandUrl
 *                                       a tao token per item (kept in taoTokens), with the coupon
 *   /api/daogouTool/*                   the tool paths of DaogouToolApi over the same goods
 * The landing pages it hands out (ulandUrl, clickUrl) are on the third-party host and are not
 * rebuilt. It also puts the tao token share templates into the remote config when missing.
 */
package server;

import static server.StubServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaogouSearchApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String HOT_WORDS = "dress;sneakers;watch;tea;shirt;bag";

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** tao token code (without its ￥ marks) → itemId */
    public final Map<String, String> taoTokens = new ConcurrentHashMap<>();

    DaogouSearchApi(StubServer server) {
        this.server = server;
        // Share text templates (TaoTokenText): coupon value, name, price, price after coupon, token
        server.common.config.putIfAbsent("taotoken_template_info1", "【%2$s】￥%3$s, with a ￥%1$s coupon only ￥%4$s. Copy %5$s and open Taobao to buy.");
        server.common.config.putIfAbsent("taotoken_template_info2", "【%1$s】only ￥%2$s. Copy %3$s and open Taobao to buy.");
        server.common.config.putIfAbsent("taotoken_template_info3", "【%2$s】￥%3$s, with a ￥%1$s coupon only ￥%4$s.");
        server.common.config.putIfAbsent("taotoken_template_info4", "【%1$s】only ￥%2$s.");

        server.route("/api/daogouGoods/goodsSearchV3", this::search)
                .route("/api/daogouGoods/goodsDetailV3", this::detail)
                .route("/api/daogouGoods/goodsExtraInfo", this::extraInfo)
                .route("/api/daogouGoods/shopInfo", this::shopInfo)
                .route("/api/daogouGoods/goodsDetailPics", this::detailPics)
                .route("/api/daogouCommon/searchSuggestionList", this::suggestions)
                .route("/api/daogouCommon/hotWords", this::hotWords)
                .route("/api/daogouCommon/createTaoToken", this::createTaoToken)
                .route("/api/daogouGoods/alimamaUlandUrl", this::ulandUrl)
                .route("/api/daogouTool/privilegeGet", this::privilegeGet)
                .route("/api/daogouTool/couponGet", this::couponGet)
                .route("/api/daogouTool/scMaterialOptional", this::materialOptional)
                .route("/api/daogouTool/scOptimusMaterial", this::optimusMaterial)
                .route("/api/daogouTool/scShopConvert", this::shopConvert)
                .route("/api/daogouTool/scTpwdConvert", this::tpwdConvert)
                .route("/api/daogouTool/shopGet", this::shopGet)
                .route("/api/daogouTool/toolActivityLink", this::activityLink)
                .route("/api/daogouTool/tpwdCreate", this::tpwdCreate);
    }

    // ---------------------------------------------------------------- for tests

    /** The tao token text handed out for an item ("￥code￥"), or null when none was asked for. */
    public String taoTokenOf(String itemId) {
        for (Map.Entry<String, String> entry : taoTokens.entrySet()) {
            if (entry.getValue().equals(itemId)) {
                return "￥" + entry.getKey() + "￥";
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** A param as the app sends it; the app sends an unset value as "null". */
    private static String param(StubServer.Call call, String name) {
        String value = call.param(name, "");
        return "null".equals(value) ? "" : value.trim();
    }

    private JsonObject goodsById(String itemId) {
        for (JsonObject goods : server.goods.goods()) {
            if (string(goods, "itemId").equals(itemId)) {
                return goods;
            }
        }
        return null;
    }

    /** Every word of the keyword is found in the name or the subtitle (case ignored). */
    private static boolean matches(JsonObject goods, String keyword) {
        String text = (string(goods, "goodsName") + " " + string(goods, "subtitle")).toLowerCase(Locale.ROOT);
        for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private List<JsonObject> find(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject goods : server.goods.goods()) {
            if (matches(goods, keyword)) {
                list.add(goods);
            }
        }
        return list;
    }

    /** The goods as the detail shows it: the coupon runs 30 days from createAt. */
    private static JsonObject detailOf(JsonObject goods) {
        JsonObject item = goods.deepCopy();
        if (item.get("couponValue").getAsDouble() > 0 && string(item, "couponEndTime").isEmpty()) {
            LocalDateTime start = LocalDateTime.parse(string(item, "createAt"), TIME);
            item.addProperty("couponStartTime", start.format(TIME));
            item.addProperty("couponEndTime", start.plusDays(30).format(TIME));
        }
        return item;
    }

    private String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** The item's tao token code, made once per item. */
    private synchronized String tokenCode(String itemId) {
        for (Map.Entry<String, String> entry : taoTokens.entrySet()) {
            if (entry.getValue().equals(itemId)) {
                return entry.getKey();
            }
        }
        String code;
        do {
            code = randomCode(11);
        } while (taoTokens.containsKey(code));
        taoTokens.put(code, itemId);
        return code;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Token, landing pages and coupon of an item (the app's AliMamaULandInfo). */
    private JsonObject ulandInfo(JsonObject goods, String originalUrl) {
        String itemId = string(goods, "itemId");
        JsonObject info = new JsonObject();
        info.addProperty("itemId", itemId);
        info.addProperty("originalUrl", originalUrl);
        info.addProperty("taoToken", "￥" + tokenCode(itemId) + "￥");
        info.addProperty("clickUrl", "https://uland.taobao.com/item/edetail?id=" + encode(itemId));
        info.addProperty("ulandUrl", "https://uland.taobao.com/coupon/edetail?itemId=" + encode(itemId));
        JsonObject detail = detailOf(goods);
        info.addProperty("couponValue", detail.get("couponValue").getAsDouble());
        info.addProperty("couponCondition", detail.get("couponCondition").getAsDouble());
        info.addProperty("couponStartTime", string(detail, "couponStartTime"));
        info.addProperty("couponEndTime", string(detail, "couponEndTime"));
        info.addProperty("commissionRate", detail.get("fanLiPercent").getAsDouble());
        return info;
    }

    // ---------------------------------------------------------------- search and detail

    private Object search(StubServer.Call call) {
        List<JsonObject> found = new ArrayList<>();
        boolean tmallOnly = "1".equals(param(call, "isTmall"));
        for (JsonObject goods : find(param(call, "searchInfo"))) {
            if (!tmallOnly || "天猫".equals(string(goods, "itemMarketType"))) {
                found.add(goods);
            }
        }
        List<JsonObject> list = DaogouGoodsApi.filterAndSort(found, call);
        int count = Math.max(1, call.intParam("count", 20));
        int page = Math.max(1, call.intParam("page", 1));
        int from = Math.min(list.size(), (page - 1) * count);
        String cursor = param(call, "mamaBeginItemId");
        for (int i = 0; !cursor.isEmpty() && i < list.size(); i++) {
            if (string(list.get(i), "itemId").equals(cursor)) {
                from = i;
            }
        }
        int totalPage = (list.size() + count - 1) / count;
        // Past the last page, or with a cursor that an earlier page began with (the app keeps its
        // cursor when an answer carries ""), the list has ended: an empty page.
        if (page > totalPage || from < (page - 1) * count) {
            from = list.size();
        }
        int to = Math.min(list.size(), from + count);
        JsonObject extra = DaogouGoodsApi.listExtra(server.goods.data());
        extra.addProperty("totalPage", totalPage);
        extra.addProperty("mamaBeginItemId", to < list.size() ? string(list.get(to), "itemId") : "");
        return StubServer.ok(new ArrayList<>(list.subList(from, to)), extra);
    }

    private Object detail(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        // Recommendations: others of the same category first, then the rest, four at most
        JsonArray recommend = new JsonArray();
        for (int round = 0; round < 2; round++) {
            for (JsonObject other : server.goods.goods()) {
                boolean sameCategory = string(other, "categoryId").equals(string(goods, "categoryId"));
                if (recommend.size() < 4 && other != goods && !string(other, "itemId").equals(string(goods, "itemId"))
                        && sameCategory == (round == 0)) {
                    recommend.add(other);
                }
            }
        }
        JsonObject extra = new JsonObject();
        extra.add("recommendGoodsList", recommend);
        return StubServer.ok(detailOf(goods), extra);
    }

    private Object extraInfo(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        JsonObject info = new JsonObject();
        info.addProperty("itemId", string(goods, "itemId"));
        info.addProperty("description", string(goods, "goodsName") + " from " + string(goods, "shopName")
                + ", " + goods.get("saleQty").getAsInt() + " sold.");
        return StubServer.ok(info);
    }

    private Object shopInfo(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods != null) {
            for (JsonObject shop : server.goods.shops()) {
                if (string(shop, "shopId").equals(string(goods, "shopId"))) {
                    return StubServer.ok(shop);
                }
            }
        }
        return StubServer.fail(StubServer.CODE_NOT_FOUND, "shop not found");
    }

    private Object detailPics(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject pic = new JsonObject();
            pic.addProperty("img", server.getUrl() + "/img/desc/" + string(goods, "itemId") + "_" + i + ".png");
            pic.addProperty("width", 750);
            pic.addProperty("height", 500);
            pics.add(pic);
        }
        return StubServer.ok(pics);
    }

    private Object suggestions(StubServer.Call call) {
        String keyword = param(call, "keyword");
        JsonArray list = new JsonArray();
        if (!keyword.isEmpty()) {
            for (JsonObject goods : find(keyword)) {
                if (list.size() < 10) {
                    JsonObject item = new JsonObject();
                    item.addProperty("kw", string(goods, "goodsName"));
                    list.add(item);
                }
            }
        }
        return StubServer.ok(list);
    }

    private Object hotWords(StubServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("hotWords", HOT_WORDS);
        JsonArray hotActions = new JsonArray();
        JsonObject action = new JsonObject();
        action.addProperty("text", "Tmall picks");
        action.addProperty("type", "class");
        action.addProperty("action", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity");
        action.addProperty("args", "searchInfo=watch");
        hotActions.add(action);
        data.add("hotActions", hotActions);
        JsonElement smallBanners = server.goods.data().getAsJsonObject("home").get("smallBannerList");
        if (smallBanners != null) {
            data.add("smallBannerList", smallBanners);
        }
        return StubServer.ok(data);
    }

    private Object createTaoToken(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        return StubServer.ok(ulandInfo(goods, param(call, "originalUrl")));
    }

    private Object ulandUrl(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "itemId"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        return StubServer.ok(ulandInfo(goods, ""));
    }

    // ---------------------------------------------------------------- tools

    private Object privilegeGet(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "item_id"));
        if (goods == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "goods not found");
        }
        JsonObject info = ulandInfo(goods, "");
        String relationId = param(call, "relation_id").isEmpty() ? param(call, "relationId") : param(call, "relation_id");
        info.addProperty("relation_id", relationId);
        info.addProperty("coupon_click_url", string(info, "ulandUrl") + (relationId.isEmpty() ? "" : "&relationId=" + encode(relationId)));
        return StubServer.ok(info);
    }

    private Object couponGet(StubServer.Call call) {
        JsonObject goods = goodsById(param(call, "item_id"));
        if (goods == null || goods.get("couponValue").getAsDouble() <= 0) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "no coupon");
        }
        JsonObject detail = detailOf(goods);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("item_id", string(goods, "itemId"));
        coupon.addProperty("activity_id", param(call, "activity_id"));
        coupon.addProperty("amount", detail.get("couponValue").getAsDouble());
        coupon.addProperty("startFee", detail.get("couponCondition").getAsDouble());
        coupon.addProperty("effectiveStartTime", string(detail, "couponStartTime"));
        coupon.addProperty("effectiveEndTime", string(detail, "couponEndTime"));
        return StubServer.ok(coupon);
    }

    private Object materialOptional(StubServer.Call call) {
        return StubServer.ok(find(param(call, "keyword")));
    }

    /** Goods of a category (material_id), or those like item_id's, paged by page_no/page_size. */
    private Object optimusMaterial(StubServer.Call call) {
        String categoryId = param(call, "material_id");
        JsonObject like = goodsById(param(call, "item_id"));
        if (categoryId.isEmpty() && like != null) {
            categoryId = string(like, "categoryId");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject goods : server.goods.goods()) {
            if (categoryId.isEmpty() || string(goods, "categoryId").equals(categoryId)) {
                list.add(goods);
            }
        }
        return StubServer.page(list, call.intParam("page_size", 20), call.intParam("page_no", 1), null);
    }

    private Object shopConvert(StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : param(call, "user_ids").split("[,;\\s]+")) {
            for (JsonObject shop : server.goods.shops()) {
                if (!id.isEmpty() && (string(shop, "sellerId").equals(id) || string(shop, "shopId").equals(id))) {
                    list.add(shop);
                }
            }
        }
        return StubServer.ok(list);
    }

    /** The item and its links behind a tao token found in password_content. */
    private Object tpwdConvert(StubServer.Call call) {
        String content = param(call, "password_content");
        for (Map.Entry<String, String> entry : taoTokens.entrySet()) {
            if (content.contains(entry.getKey())) {
                JsonObject goods = goodsById(entry.getValue());
                if (goods != null) {
                    return StubServer.ok(ulandInfo(goods, ""));
                }
            }
        }
        return StubServer.fail(StubServer.CODE_NOT_FOUND, "no tao token found");
    }

    private Object shopGet(StubServer.Call call) {
        String q = param(call, "q").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shop : server.goods.shops()) {
            if (string(shop, "shopName").toLowerCase(Locale.ROOT).contains(q)) {
                list.add(shop);
            }
        }
        return StubServer.page(list, 20, call.intParam("page", 1), null);
    }

    private Object activityLink(StubServer.Call call) {
        String sceneId = param(call, "promotion_scene_id");
        if (sceneId.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "promotion_scene_id missing");
        }
        JsonObject link = new JsonObject();
        link.addProperty("promotion_scene_id", sceneId);
        link.addProperty("click_url", "https://uland.taobao.com/activity?sceneId=" + encode(sceneId));
        return StubServer.ok(link);
    }

    /** A new tao token for url (an item's when the url names one of the goods). */
    private Object tpwdCreate(StubServer.Call call) {
        String url = param(call, "url");
        if (url.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "url missing");
        }
        String itemId = "";
        for (JsonObject goods : server.goods.goods()) {
            if (url.contains(string(goods, "itemId"))) {
                itemId = string(goods, "itemId");
            }
        }
        String code = itemId.isEmpty() ? randomCode(11) : tokenCode(itemId);
        if (itemId.isEmpty()) {
            taoTokens.put(code, url);
        }
        JsonObject token = new JsonObject();
        token.addProperty("model", "￥" + code + "￥");
        token.addProperty("taoToken", "￥" + code + "￥");
        token.addProperty("text", param(call, "text"));
        token.addProperty("originalUrl", url);
        return StubServer.ok(token);
    }
}
