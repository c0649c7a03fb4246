/*
 * Fetches detail images, goods details, shop info and search suggestions for an item or keyword,
 * and builds the POST requests for the goods detail, goods list, search, hot words and init
 * screens. Each of the four fetch methods sends one value through a chain of RxJava map stages on
 * the io scheduler. The first stage asks a primary source. Every later stage returns a successful
 * result unchanged or, when the result failed, queries the next source. The final result, or a
 * code -1 result carrying the message of any thrown exception, reaches the caller's consumer on
 * the Android main thread. The builder methods only assemble parameters and return the request for
 * the caller to execute.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.alimama.AlimamaApi;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.dalviria.easyandroid.http.EasyHttpPost;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Holds no fields; every method is static and takes the Context that the HTTP helpers and saved
 * settings need.
 */
public class GoodsApi {

    /**
     * Loads the detail images for itemId, trying four sources in order and keeping the first
     * non-empty list. Each item is a JsonObject. The third source's entries are reshaped into
     * "img", "width" and "height" properties, while the other sources' objects are passed on as
     * received. The consumer gets code 0 with the items, or code -1 with null items when every
     * source fails.
     */
    public static void getGoodsDetailPics(Context context, String itemId, Consumer<ListResult<JsonObject>> consumer) {
        // The emitted value only starts the chain once; every stage reads the captured itemId, not
        // its argument.
        Observable.just(itemId)
                .map(new Function<String, ListResult<JsonObject>>() {
                    @Override
                    public ListResult<JsonObject> apply(String s) throws Throwable {
                        ListResult<JsonObject> fetchResult = AlimamaApi.fetchGoodsDescImages(context, itemId);
                        // The AlimamaApi answer is kept only with code 0 and at least one item.
                        // Anything else, including a null answer, becomes a fresh code -1 result
                        // so that the next stage's failure test fires.
                        if (fetchResult != null && fetchResult.code == 0 && fetchResult.items != null && fetchResult.items.size() > 0) {
                            return new ListResult<>(0, "", fetchResult.items, null);
                        }
                        return new ListResult<>(-1, "", null, null);

                    }
                })
                .map(new Function<ListResult<JsonObject>, ListResult<JsonObject>>() {
                    @Override
                    public ListResult<JsonObject> apply(ListResult<JsonObject> result) throws Throwable {
                        // Each fallback stage uses this failure test: a null result, a nonzero
                        // code or null items means the next source is queried; otherwise the
                        // earlier success is returned untouched at the end.
                        if (result == null || result.code != 0 || result.items == null) {
                            // Queries the app's own goodsDetailPics endpoint with the User-Agent
                            // read from the stored "user_agent" setting and a cache time of 86400,
                            // the same header and cache time used by the other fallback GETs in
                            // this class.
                            JsonObject resultJson = EasyHttp.get(context).url(EasyHttp.getUrl(context, "/api/daogouGoods/goodsDetailPics").param("itemId", itemId).toString())
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            // Only a "data" array counts. It is converted element by element into
                            // JsonObjects, and a null or empty list falls through to code -1.
                            if (GsonHelper.hasJsonArray(resultJson, "data")) {
                                List<JsonObject> items = GsonHelper.listFromJsonElement(resultJson.get("data"), JsonObject.class);
                                if (items != null && items.size() > 0) {
                                    return new ListResult<>(0, "", items, null);
                                }
                            }
                            return new ListResult<>(-1, "", null, null);
                        }
                        return result;
                    }
                })
                .map(new Function<ListResult<JsonObject>, ListResult<JsonObject>>() {
                    @Override
                    public ListResult<JsonObject> apply(ListResult<JsonObject> result) throws Throwable {
                        if (result == null || result.code != 0 || result.items == null) {
                            // The third source is a shop description endpoint keyed by itemid, and
                            // its answer nests the image list under msg.desc.desc_list.
                            JsonObject resultJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            // Each level is checked with hasJsonObject or hasJsonArray before it
                            // is read, so a missing level ends in code -1 rather than an
                            // exception.
                            if (GsonHelper.hasJsonObject(resultJson, "msg")) {
                                JsonObject msgJson = resultJson.get("msg").getAsJsonObject();
                                if (GsonHelper.hasJsonObject(msgJson, "desc")) {
                                    JsonObject descJson = msgJson.get("desc").getAsJsonObject();
                                    if (GsonHelper.hasJsonArray(descJson, "desc_list")) {
                                        JsonArray descListJson = descJson.get("desc_list").getAsJsonArray();
                                        if (descListJson != null) {
                                            List<JsonObject> items = new ArrayList<>();
                                            for (int i = 0; i < descListJson.size(); i++) {
                                                JsonObject item = new JsonObject();
                                                // Entries are read without checks. An entry lacking
                                                // "url", "w" or "h" makes get return null and the
                                                // call throws, so the chain ends and the consumer
                                                // receives code -1 with the exception message
                                                // without the fourth source being tried. For
                                                // example, {"url":"a.jpg","w":750,"h":1000} becomes
                                                // {"img":"a.jpg","width":750,"height":1000}.
                                                item.addProperty("img", descListJson.get(i).getAsJsonObject().get("url").getAsString());
                                                item.addProperty("width", descListJson.get(i).getAsJsonObject().get("w").getAsInt());
                                                item.addProperty("height", descListJson.get(i).getAsJsonObject().get("h").getAsInt());
                                                items.add(item);
                                            }
                                            // An empty desc_list yields no items and so counts as
                                            // a failure.
                                            if (items.size() > 0) {
                                                return new ListResult<>(0, "", items, null);
                                            }
                                        }
                                    }
                                }
                            }
                            return new ListResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .map(new Function<ListResult<JsonObject>, ListResult<JsonObject>>() {
                    @Override
                    public ListResult<JsonObject> apply(ListResult<JsonObject> result) throws Throwable {
                        if (result == null || result.code != 0 || result.items == null) {
                            // The fourth source returns "data" as a string that holds JSON text,
                            // not as an array.
                            JsonObject resultJson = EasyHttp.get(context).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-detail-img?goodsId=" + itemId)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasKey(resultJson, "data")) {
                                String dataJson = resultJson.get("data").getAsString();
                                // Only a string starting with "[{", an array of objects, is
                                // parsed. An empty string or any other text gives code -1.
                                if (!TextUtils.isEmpty(dataJson) && dataJson.startsWith("[{")) {
                                    List<JsonObject> items = GsonHelper.listFromJson(dataJson, JsonObject.class);
                                    if (items != null && items.size() > 0) {
                                        return new ListResult<>(0, "", items, null);
                                    }
                                }
                            }
                            return new ListResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // An exception thrown in any stage skips the remaining stages and lands
                        // here. It is turned into an ordinary code -1 result, so the consumer
                        // handles success and failure through one callback.
                        consumer.accept(new ListResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Builds, but does not send, the POST for the app's goodsDetailV3 endpoint. The common
     * parameters come from ActionParamParser.createParams, and a null or empty itemId is sent as
     * "".
     */
    public static EasyHttpPost buildGoodsDetailRequest(Context context, String itemId) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("itemId", TextUtils.isEmpty(itemId) ? "" : itemId);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/goodsDetailV3")).params(params);
    }

    /**
     * Loads goods details for itemId in two stages. The first stage merges the app's
     * goodsExtraInfo answer with AlimamaApi detail. The second stage runs when that gives no code
     * 0 result with a value, and it builds a Goods from a third-party product endpoint. Either
     * way, ValueResult.data may carry the AlimamaApi detail's data object, the same field that
     * getShopInfo reads as a Shop.
     */
    public static void getGoodsDetail(Context context, String itemId, final Consumer<ValueResult<Goods>> consumer) {
        Observable.just(itemId)
                .map(new Function<String, ValueResult<Goods>>() {
                    @Override
                    public ValueResult<Goods> apply(String s) throws Throwable {
                        // executeToEasyObject maps the answer onto ValueResult<Goods>. Unlike the
                        // fallback requests, no cacheTime is set here.
                        ValueResult<Goods> fetchResult = ((EasyHttpGet) EasyHttp.get(context)
                                .url(EasyHttp.getUrl(context, "/api/daogouGoods/goodsExtraInfo").param("itemId", itemId).toString())
                                .header("User-Agent", SpUtils.getString2(context, "user_agent", "")))
                                .executeToEasyObject(Goods.class);
                        // A non-null answer is returned even when its code is nonzero. The second
                        // stage's test, not this one, decides whether to fall back.
                        if (fetchResult != null) {
                            // fetchGoodsDetail is tried first, and fetchGoodsDetailAcs only when
                            // its code is nonzero. The same two-step lookup appears again in the
                            // fallback stage and in getShopInfo.
                            ValueResult<Goods> apiResult = AlimamaApi.fetchGoodsDetail(context, itemId);
                            if (apiResult.code != 0) {
                                apiResult = AlimamaApi.fetchGoodsDetailAcs(context, itemId);
                            }
                            if (apiResult.code == 0) {
                                // The data object is copied only on code 0. The Goods value from
                                // the app server stays the main value.
                                fetchResult.data = apiResult.data;
                            }
                            // The video URL is taken from AlimamaApi only when the app's Goods
                            // exists and has none, so an existing video URL is never overwritten.
                            if (apiResult.code == 0 && fetchResult.value != null && TextUtils.isEmpty(fetchResult.value.getVideoUrl()) && !TextUtils.isEmpty(apiResult.value.getVideoUrl())) {
                                fetchResult.value.setVideoUrl(apiResult.value.getVideoUrl());
                            }
                            return fetchResult;
                        }
                        return new ValueResult<>(-1, "", null, null);
                    }
                })
                .map(new Function<ValueResult<Goods>, ValueResult<Goods>>() {
                    @Override
                    public ValueResult<Goods> apply(ValueResult<Goods> valueResult) throws Throwable {
                        // Passes the first stage's result through only when it has code 0 and a
                        // non-null value. Otherwise the third-party endpoint is queried.
                        if (valueResult != null && valueResult.code == 0 && valueResult.value != null) {
                            return valueResult;
                        }
                        JsonObject resultJson = EasyHttp.get(context).url("http://newapi.tkjidi.com/api/tkcms/product/url?taobao_id=" + itemId)
                                .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                        // The answer is accepted only when it has a "data" object and "status" is
                        // 200. A missing status reads as -1 and fails.
                        if (GsonHelper.hasJsonObject(resultJson, "data") && GsonHelper.getInt(resultJson, "status", -1) == 200) {
                            JsonObject dataJson = resultJson.get("data").getAsJsonObject();
                            if (GsonHelper.hasJsonObject(dataJson, "goodsInfo")) {
                                JsonObject goodsJson = dataJson.get("goodsInfo").getAsJsonObject();
                                if (goodsJson != null) {
                                    // Each field below is copied only when hasKey reports its key,
                                    // so a goodsInfo object without these keys still produces a
                                    // code 0 result.
                                    Goods newGoods = new Goods();
                                    if (GsonHelper.hasKey(goodsJson, "taobao_id")) {
                                        newGoods.setItemId(goodsJson.get("taobao_id").getAsString());
                                    }
                                    if (GsonHelper.hasKey(goodsJson, "guid_content")) {
                                        newGoods.setDescription(goodsJson.get("guid_content").getAsString());
                                    }
                                    if (GsonHelper.hasKey(goodsJson, "video_url")) {
                                        newGoods.setVideoUrl(goodsJson.get("video_url").getAsString());
                                    }
                                    // Coupon fields are set only when couponLink contains
                                    // "activityId". Otherwise this source leaves the Goods without
                                    // coupon data.
                                    if (GsonHelper.hasKey(goodsJson, "couponLink") && goodsJson.get("couponLink").getAsString().contains("activityId")) {
                                        String couponLink = goodsJson.get("couponLink").getAsString();
                                        newGoods.setCouponUrl(couponLink);
                                        String couponQuery = couponLink.substring(couponLink.indexOf("?") + 1);
                                        Map<String, ?> couponQueryArray = ActionParamParser.parseParams(couponQuery);
                                        newGoods.setCouponActivityId((String) couponQueryArray.get("activityId"));
                                        // quan_fee, shoujia and coupon_time_end are read unchecked
                                        // once couponLink qualifies. If one is missing the call
                                        // throws, and the consumer receives code -1 with the
                                        // exception message.
                                        newGoods.setCouponValue(goodsJson.get("quan_fee").getAsDouble());
                                        newGoods.setCouponCondition(goodsJson.get("shoujia").getAsDouble());
                                        // This answer has no start time, so the current local time
                                        // is used in the "yyyy-MM-dd HH:mm:ss" pattern.
                                        newGoods.setCouponStartTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                                        // " 00:00:00" is appended to the end value, so a value in
                                        // "yyyy-MM-dd" form matches the start time's pattern at
                                        // midnight.
                                        newGoods.setCouponEndTime(goodsJson.get("coupon_time_end").getAsString() + " 00:00:00");
                                        // This source gives no quantities, so both counts are set
                                        // to 0.
                                        newGoods.setCouponRemainedQty(0);
                                        newGoods.setCouponReceiveQty(0);
                                    }
                                    // The result is wrapped as code 0 whichever optional fields
                                    // were found.
                                    ValueResult<Goods> newValueResult = new ValueResult<>(0, "", newGoods, "");
                                    // AlimamaApi is consulted only when this source gave no video
                                    // URL, so on this path the data object is attached only in
                                    // that case.
                                    if (TextUtils.isEmpty(newValueResult.value.getVideoUrl())) {
                                        ValueResult<Goods> apiResult = AlimamaApi.fetchGoodsDetail(context, itemId);
                                        if (apiResult.code != 0) {
                                            apiResult = AlimamaApi.fetchGoodsDetailAcs(context, itemId);
                                        }
                                        if (apiResult.code == 0) {
                                            newValueResult.data = apiResult.data;
                                        }
                                        if (apiResult.code == 0 && TextUtils.isEmpty(newValueResult.value.getVideoUrl()) && !TextUtils.isEmpty(apiResult.value.getVideoUrl())) {
                                            newValueResult.value.setVideoUrl(apiResult.value.getVideoUrl());
                                        }
                                    }
                                    return newValueResult;
                                }
                            }
                        }
                        // Reached when the product answer lacks the status, data or goodsInfo
                        // shape that the checks above require.
                        return new ValueResult<>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        consumer.accept(new ValueResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Builds the goods list POST. hasCoupon is "1" only when goodsType equals "coupon".
     * TextUtils.equals accepts null, so a null goodsType gives hasCoupon "0" and goodsType "null".
     * pageSize is sent as given.
     */
    public static EasyHttpPost buildGoodsListRequest(Context context, String goodsType, String sort, int pageSize, int pageNumber) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        params.put("goodsType", "" + goodsType);
        params.put("sortType", "" + sort);
        params.put("count", "" + pageSize);
        // Pages below 1 are clamped. For example, pageNumber 0 sends "1" and pageNumber 3 sends
        // "3".
        params.put("page", pageNumber >= 1 ? "" + pageNumber : "1");
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/goodsList")).params(params);
    }

    /**
     * Builds the search request. Null string arguments are sent as the literal text "null". Page
     * and totalPage are clamped to at least 1, and hasCoupon follows the same "coupon" rule as the
     * goods list. beginItemId is the cursor (mamaBeginItemId) of the previous page's answer, ""
     * for a first page; the page size is the configured one.
     */
    public static EasyHttpPost buildGoodsSearchRequest(Context context, String type, String goodsType, String sort, String keyword, String beginItemId, int page, int pages) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("isTmall", "" + type);
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        params.put("goodsType", "" + goodsType);
        params.put("sortType", "" + sort);
        params.put("searchInfo", "" + keyword);
        params.put("mamaBeginItemId", TextUtils.isEmpty(beginItemId) ? "" : beginItemId);
        params.put("count", "" + EasyHttp.getPageSize(context));
        params.put("page", page < 1 ? "1" : "" + page);
        params.put("totalPage", pages >= 1 ? "" + pages : "1");
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/goodsSearchV3")).params(params);
    }

    /**
     * Finds the shop for an item through four sources in order: the Shop carried as data by the
     * AlimamaApi detail, the app's shopInfo endpoint, a shop description endpoint and a shop info
     * endpoint. Each later source is queried only when the previous stage gave no code 0 result
     * with a non-null value.
     */
    public static void getShopInfo(Context context, String itemId, final Consumer<ValueResult<Shop>> consumer) {
        Observable.just(itemId)
                .map(new Function<String, ValueResult<Shop>>() {
                    @Override
                    public ValueResult<Shop> apply(String s) throws Throwable {
                        ValueResult<Goods> fetchResult = AlimamaApi.fetchGoodsDetail(context, itemId);
                        if (fetchResult.code != 0) {
                            fetchResult = AlimamaApi.fetchGoodsDetailAcs(context, itemId);
                        }
                        // data must be an instance of Shop. Null or any other type counts as a
                        // failure.
                        if (fetchResult.code == 0 && fetchResult != null && fetchResult.data instanceof Shop) {
                            return new ValueResult<>(0, "", (Shop) fetchResult.data, null);
                        }
                        return new ValueResult<>(-1, "", null, null);
                    }
                })
                .map(new Function<ValueResult<Shop>, ValueResult<Shop>>() {
                    @Override
                    public ValueResult<Shop> apply(ValueResult<Shop> result) throws Throwable {
                        // The same failure test is repeated in the next two stages, so any success
                        // from an earlier source is returned unchanged.
                        if (result == null || result.code != 0 || result.value == null) {
                            JsonObject resultJson = EasyHttp.get(context).url(EasyHttp.getUrl(context, "/api/daogouGoods/shopInfo").param("itemId", itemId).toString())
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasJsonObject(resultJson, "data")) {
                                Shop item = GsonHelper.fromJsonElement(resultJson.get("data"), Shop.class);
                                if (item != null) {
                                    // When shopId is empty, sellerId becomes the id and the type
                                    // comes from "tmall": 1 gives the first label and any other
                                    // number the second. "tmall" is read unchecked, so a missing
                                    // key throws and the consumer receives code -1.
                                    if (TextUtils.isEmpty(item.getShopId())) {
                                        item.setShopId(item.getSellerId());
                                        item.setShopType(resultJson.get("data").getAsJsonObject().get("tmall").getAsInt() == 1 ? "天猫" : "淘宝");
                                    }
                                    return new ValueResult<>(0, "", item, null);
                                }
                            }
                            return new ValueResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .map(new Function<ValueResult<Shop>, ValueResult<Shop>>() {
                    @Override
                    public ValueResult<Shop> apply(ValueResult<Shop> result) throws Throwable {
                        // Uses the same endpoint as the third image source in getGoodsDetailPics,
                        // but reads the shop from msg.sell.shop_get_response.shop.
                        if (result == null || result.code != 0 || result.value == null) {
                            JsonObject resultJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasJsonObject(resultJson, "msg")) {
                                JsonObject msgJson = resultJson.get("msg").getAsJsonObject();
                                if (GsonHelper.hasJsonObject(msgJson, "sell")) {
                                    JsonObject sellJson = msgJson.get("sell").getAsJsonObject();
                                    if (GsonHelper.hasJsonObject(sellJson, "shop_get_response")) {
                                        JsonObject shopGetResponseJson = sellJson.get("shop_get_response").getAsJsonObject();
                                        if (GsonHelper.hasJsonObject(shopGetResponseJson, "shop")) {
                                            JsonObject shopJson = shopGetResponseJson.get("shop").getAsJsonObject();
                                            if (shopJson != null) {
                                                Shop newShop = new Shop();
                                                // Every field is read with a default ("", false or
                                                // 0.0), so missing keys leave defaults instead of
                                                // throwing. A true "mall" selects the first type
                                                // label.
                                                newShop.setShopId(GsonHelper.getString(shopJson, "sid", ""));
                                                newShop.setShopName(GsonHelper.getString(shopJson, "title", ""));
                                                newShop.setShopLogo(GsonHelper.getString(shopJson, "pic_path", ""));
                                                newShop.setShopType(GsonHelper.getBoolean(shopJson, "mall", false) ? "天猫" : "淘宝");
                                                newShop.setShopUrl(GsonHelper.getString(shopJson, "shopUrl", ""));
                                                newShop.setDsrScore(GsonHelper.getDouble(shopJson, "item_score", 0.0));
                                                // This answer has no percentage values, so all three
                                                // percents are fixed at 0.0.
                                                newShop.setDsrPercent(0.0);
                                                newShop.setServiceScore(GsonHelper.getDouble(shopJson, "service_score", 0.0));
                                                newShop.setServicePercent(0.0);
                                                newShop.setShipScore(GsonHelper.getDouble(shopJson, "delivery_score", 0.0));
                                                newShop.setShipPercent(0.0);
                                                return new ValueResult<>(0, "", newShop, null);
                                            }
                                        }
                                    }
                                }
                            }
                            return new ValueResult<>(-1, "", null, null);
                        }
                        return result;
                    }
                })
                .map(new Function<ValueResult<Shop>, ValueResult<Shop>>() {
                    @Override
                    public ValueResult<Shop> apply(ValueResult<Shop> result) throws Throwable {
                        // The last source, handled the same way as the app's shopInfo answer,
                        // including the unchecked "tmall" read.
                        if (result == null || result.code != 0 || result.value == null) {
                            JsonObject resultJson = EasyHttp.get(context).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-shop-info?goodsId=" + itemId)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasJsonObject(resultJson, "data")) {
                                Shop item = GsonHelper.fromJsonElement(resultJson.get("data"), Shop.class);
                                if (item != null) {
                                    if (TextUtils.isEmpty(item.getShopId())) {
                                        item.setShopId(item.getSellerId());
                                        item.setShopType(resultJson.get("data").getAsJsonObject().get("tmall").getAsInt() == 1 ? "天猫" : "淘宝");
                                    }
                                    return new ValueResult<>(0, "", item, null);
                                }
                            }
                            return new ValueResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A thrown error skips any remaining sources, and the consumer receives
                        // code -1 with the exception message.
                        consumer.accept(new ValueResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Unlike the other builders, this one adds no createParams parameters and requests a cache
     * time of 86400.
     */
    public static EasyHttpPost buildHotWordsRequest(Context context) {
        return EasyHttp.post(context).url("/api/daogouCommon/hotWords").cacheTime(86400);
    }

    /**
     * Builds the init POST. pageSize is sent as given, and a pageNumber below 1 is sent as "1".
     */
    public static EasyHttpPost buildInitRequest(Context context, int pageSize, int pageNumber) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("count", "" + pageSize);
        params.put("page", pageNumber < 1 ? "1" : "" + pageNumber);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouCommon/init")).params(params);
    }

    /**
     * Fetches suggestions for a keyword from four sources in order: AlimamaApi.fetchResultStrings,
     * the app's suggestion endpoint read directly, and two third-party endpoints. Unlike the image
     * fallbacks, each stage here also treats an empty list as a failure. Every source's entries
     * are reduced to plain strings.
     */
    public static void getSearchSuggestions(Context context, String keyword, Consumer<ListResult<String>> consumer) {
        // With a null or empty keyword the method returns before any request, and the consumer is
        // never called.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Observable.just(keyword)
                .map(new Function<String, ListResult<String>>() {
                    @Override
                    public ListResult<String> apply(String s) throws Throwable {
                        // fetchResultStrings takes the URL to read, not the keyword: the app's
                        // suggestion list (the next stage reads the same answer from the cache)
                        ListResult<String> fetchResult = AlimamaApi.fetchResultStrings(context, EasyHttp.getUrl(context, "/api/daogouCommon/searchSuggestionList").param("keyword", keyword).toString());
                        // Only a code 0 answer with at least one string is kept. Anything else
                        // becomes code -1 so that the next stage queries again.
                        if (fetchResult != null && fetchResult.code == 0 && fetchResult.items != null && fetchResult.items.size() > 0) {
                            return new ListResult<>(0, "", fetchResult.items, null);
                        }
                        return new ListResult<>(-1, "", null, null);
                    }
                })
                .map(new Function<ListResult<String>, ListResult<String>>() {
                    @Override
                    public ListResult<String> apply(ListResult<String> result) throws Throwable {
                        if (result == null || result.code != 0 || result.items == null || result.items.size() <= 0) {
                            JsonObject resultJson = EasyHttp.get(context).url(EasyHttp.getUrl(context, "/api/daogouCommon/searchSuggestionList").param("keyword", keyword).toString())
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasJsonArray(resultJson, "data")) {
                                JsonArray itemsJson = resultJson.get("data").getAsJsonArray();
                                if (itemsJson != null && itemsJson.size() > 0) {
                                    List<String> items = new ArrayList<>();
                                    for (int i = 0; i < itemsJson.size(); i++) {
                                        // Each "data" entry must be an object with a "kw" string.
                                        // The entries are read unchecked, so a missing key throws
                                        // and ends the chain with code -1.
                                        items.add(itemsJson.get(i).getAsJsonObject().get("kw").getAsString());
                                    }
                                    return new ListResult<>(0, "", items, null);
                                }
                            }
                            return new ListResult<>(-1, "", null, null);
                        }
                        return result;

                    }
                })
                .map(new Function<ListResult<String>, ListResult<String>>() {
                    @Override
                    public ListResult<String> apply(ListResult<String> result) throws Throwable {
                        if (result == null || result.code != 0 || result.items == null || result.items.size() <= 0) {
                            JsonObject resultJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/serach/title?key=" + keyword)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            if (GsonHelper.hasJsonArray(resultJson, "msg")) {
                                JsonArray itemsJson = resultJson.get("msg").getAsJsonArray();
                                if (itemsJson != null && itemsJson.size() > 0) {
                                    List<String> items = new ArrayList<>();
                                    for (int i = 0; i < itemsJson.size(); i++) {
                                        // This source's entries sit in a "msg" array and carry
                                        // their text under "key".
                                        items.add(itemsJson.get(i).getAsJsonObject().get("key").getAsString());
                                    }
                                    return new ListResult<>(0, "", items, null);
                                }
                            }
                            return new ListResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .map(new Function<ListResult<String>, ListResult<String>>() {
                    @Override
                    public ListResult<String> apply(ListResult<String> result) throws Throwable {
                        if (result == null || result.code != 0 || result.items == null || result.items.size() <= 0) {
                            JsonObject resultJson = EasyHttp.get(context).url("https://api.fenxianglife.com/njia/goods/keywords/associative?keywords=" + keyword)
                                    .cacheTime(86400).header("User-Agent", SpUtils.getString2(context, "user_agent", "")).executeToJson();
                            // The fourth source nests the list under data.list, and its entries
                            // are plain strings rather than objects.
                            if (GsonHelper.hasJsonObject(resultJson, "data") && GsonHelper.hasJsonArray(resultJson.get("data").getAsJsonObject(), "list")) {
                                JsonArray itemsJson = resultJson.get("data").getAsJsonObject().get("list").getAsJsonArray();
                                if (itemsJson != null && itemsJson.size() > 0) {
                                    List<String> items = new ArrayList<>();
                                    for (int i = 0; i < itemsJson.size(); i++) {
                                        items.add(itemsJson.get(i).getAsString());
                                    }
                                    return new ListResult<>(0, "", items, null);
                                }
                            }
                            return new ListResult<>(-1, "", null, null);

                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // As in the other fetch methods, an exception from any stage ends the
                        // chain here with code -1 and its message, and later sources are not
                        // tried.
                        consumer.accept(new ListResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

}
