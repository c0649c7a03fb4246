/*
 * Static helpers that make blocking or callback-based HTTP calls through EasyHttp and turn the
 * JSON replies into the app's Goods, Shop, coupon, image and string-list results. The two detail
 * fetchers differ only in the host they call. Each parses the first apiStack entry, whose value is
 * itself a JSON string, to get a video link, and maps the seller block into a Shop. The
 * description fetcher runs the returned HTML through Jsoup to collect image entries. getUlandInfo
 * asks the app backend for a landing link and may then replace its coupon fields with the Goods'
 * own coupon or with one fetched by getUnionCoupon, while applyPartner reports its outcome only
 * through a callback.
 */
package cn.drabevex.android.alimama;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import cn.drabevex.android.common.ApiResultHandler;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.UrlCodec;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Holds no fields, so every call builds its own parameters and request and nothing is shared
 * between calls.
 */
public class AlimamaApi {
    /**
     * Builds a JSON map holding only the item id, URL-encodes it into the data query parameter and
     * GETs the detail endpoint with a cache time of 24*60*60 = 86400. Success needs a seller
     * object; the video link is optional, so a reply with a video but no seller still fails.
     */
    public static ValueResult<Goods> fetchGoodsDetailAcs(Context context, String numIid) {
        SimpleArrayMap<String, String> paramsArray = new ArrayMap<>();
        // String concatenation means a null id is sent as the text "null" rather than failing
        // here.
        paramsArray.put("itemNumId", "" + numIid);
        String params = GsonHelper.toJson2(paramsArray);
        // The User-Agent header comes from the stored "user_agent" preference, or is empty when
        // that preference is unset.
        JsonObject appResultJson = EasyHttp.get(context)
                .url("https://acs.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdetail&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + UrlCodec.encode(params, "UTF-8"))
                .cacheTime(24 * 60 * 60)
                .header("User-Agent", SpUtils.getString2(context, "user_agent", ""))
                .executeToJson();
        if (appResultJson != null) {
            Goods goods = new Goods();
            // apiStack[0].value holds JSON encoded as a string, so it is parsed a second time
            // below before item.videos can be read.
            if (GsonHelper.hasJsonObject(appResultJson, "data") && GsonHelper.hasJsonArray(appResultJson.get("data").getAsJsonObject(), "apiStack")) {
                JsonArray array = appResultJson.get("data").getAsJsonObject().getAsJsonArray("apiStack");
                if (array != null && array.size() > 0) {
                    JsonObject object = array.get(0).getAsJsonObject();
                    if (GsonHelper.hasKey(object, "value")) {
                        String value = object.get("value").getAsString();
                        if (!TextUtils.isEmpty(value)) {
                            JsonObject valueJson = GsonHelper.fromJson2(value, JsonObject.class);
                            if (GsonHelper.hasJsonObject(valueJson, "item")) {
                                JsonObject item = valueJson.get("item").getAsJsonObject();
                                if (GsonHelper.hasJsonArray(item, "videos")) {
                                    JsonArray videos = item.getAsJsonArray("videos");
                                    if (videos != null && videos.size() > 0) {
                                        // Only the first video is used. A video entry with no url
                                        // field makes get return null and getAsString throw, and
                                        // nothing in this method catches that.
                                        goods.setVideoUrl(videos.get(0).getAsJsonObject().get("url").getAsString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This seller check alone decides success, so a reply without seller data discards any
            // video already found.
            if (GsonHelper.hasJsonObject(appResultJson, "data") && GsonHelper.hasJsonObject(appResultJson.get("data").getAsJsonObject(), "seller")) {
                JsonObject seller = appResultJson.get("data").getAsJsonObject().get("seller").getAsJsonObject();
                Shop shop = new Shop();
                // The seller id and the shop id are both filled from the same userId field.
                shop.setSellerId(seller.get("userId").getAsString());//	商家的用户ID
                shop.setShopId(seller.get("userId").getAsString());//	店铺ID
                shop.setShopName(seller.get("shopName").getAsString());//	店铺名称
                shop.setShopLogo(EasyHttp.checkHttpStart(seller.get("shopIcon").getAsString()));//	店铺logo地址
                shop.setShopType(TextUtils.equals(seller.get("shopType").getAsString(), "") ? "" : (TextUtils.equals(seller.get("shopType").getAsString(), "") ? "" : ""));//	店铺类型
                shop.setShopUrl(seller.get("shopUrl").getAsString());//	店铺URL

                // Each evaluates entry is matched by its type, and desc, serv and post fill the
                // description, service and shipping pairs. A later entry with the same type
                // overwrites an earlier one, and entries of other types are ignored.
                if (GsonHelper.hasJsonArray(seller, "evaluates")) {
                    JsonArray evaluateArray = seller.get("evaluates").getAsJsonArray();
                    for (int i = 0; i < evaluateArray.size(); i++) {
                        JsonObject evaluateItem = evaluateArray.get(i).getAsJsonObject();
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "desc")) {
                            shop.setDsrScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setDsrPercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "serv")) {
                            shop.setServiceScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setServicePercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "post")) {
                            shop.setShipScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setShipPercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                    }
                }
                // The Goods goes in as the result's value and the Shop as its extra payload.
                return new ValueResult<>(ApiResultHandler.CODE_SUCCESS, "", goods, shop);
            }
        }
        // Reached when there is no reply or no seller object.
        return new ValueResult<>(ApiResultHandler.CODE_FAILED, "", null, null);
    }

    /**
     * Fetches the item description, parses its pcDescContent HTML with Jsoup and returns one JSON
     * object per usable img tag, holding img, width and height. Any exception while parsing is
     * swallowed and turns into the failure result.
     */
    public static ListResult<JsonObject> fetchGoodsDescImages(Context context, String numIid) {
        SimpleArrayMap<String, String> paramsArray = new ArrayMap<>();
        paramsArray.put("", "" + numIid);
        paramsArray.put("type", "1");
        String params = GsonHelper.toJson2(paramsArray);
        JsonObject appResultJson = EasyHttp.get(context)
                .url("https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdesc&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + UrlCodec.encode(params, "UTF-8"))
                .cacheTime(24 * 60 * 60)
                .header("User-Agent", SpUtils.getString2(context, "user_agent", ""))
                .executeToJson();
        List<JsonObject> imageList = new ArrayList<>();
        // Every level must be present: a reply, a data object and a pcDescContent key. Otherwise
        // the method goes straight to the failure result.
        if (appResultJson != null && GsonHelper.hasJsonObject(appResultJson, "data") && GsonHelper.hasKey(appResultJson.get("data").getAsJsonObject(), "pcDescContent")) {
            String pcDesc = appResultJson.get("data").getAsJsonObject().get("pcDescContent").getAsString();
            if (!TextUtils.isEmpty(pcDesc)) {
                try {
                    Document document = Jsoup.parse(pcDesc);
                    if (document != null) {
                        // Jsoup's Elements extends ArrayList<Element>, so the matches can be held
                        // and indexed as a plain list in document order.
                        ArrayList<Element> elementArrayList = document.getElementsByTag("img");
                        if (elementArrayList != null && elementArrayList.size() > 0) {
                            for (int i = 0; i < elementArrayList.size(); i++) {
                                Element image = elementArrayList.get(i);
                                // Keeps only images that have a parent element and whose src does
                                // not end with spaceball.gif.
                                if (image != null && image.parent() != null && !TextUtils.equals(image.parent().tagName(), "") && !image.attr("src").endsWith("spaceball.gif")) {
                                    JsonObject shareImage = new JsonObject();
                                    // checkHttpStart is applied so that src values are stored in
                                    // the same normalized form the Shop logo uses.
                                    shareImage.addProperty("img", EasyHttp.checkHttpStart(image.attr("src")));
                                    if (image.hasAttr("size") && image.attr("size").contains("")) {
                                        String[] size = image.attr("size").split("");
                                        shareImage.addProperty("width", size[0]);
                                        shareImage.addProperty("height", size[1]);
                                    } else {
                                        // Without a size attribute, both dimensions default to the
                                        // string 1 so that every entry carries width and height.
                                        shareImage.addProperty("width", "1");
                                        shareImage.addProperty("height", "1");
                                    }
                                    // Entries are appended in document order, so the list keeps
                                    // the description's image order.
                                    imageList.add(shareImage);
                                }
                            }
                            // If every image is filtered out, the empty list is reported as a
                            // failure, not as an empty success.
                            if (imageList.size() > 0) {
                                return new ListResult<>(ApiResultHandler.CODE_SUCCESS, "", imageList, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    // a malformed description yields the error result
                }
            }
        }
        return new ListResult<>(ApiResultHandler.CODE_FAILED, "", null, null);
    }

    /**
     * Same request, parsing and result rules as fetchGoodsDetailAcs; only the host differs. A
     * change to the parsing in one method has to be made in the other to keep them matching.
     */
    public static ValueResult<Goods> fetchGoodsDetail(Context context, String numIid) {
        SimpleArrayMap<String, String> paramsArray = new ArrayMap<>();
        paramsArray.put("itemNumId", "" + numIid);
        String params = GsonHelper.toJson2(paramsArray);
        JsonObject appResultJson = EasyHttp.get(context)
                .url("https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?jsv=2.4.8&api=mtop.taobao.detail.getdetail&v=6.0&dataType=json&ttid=2017%40taobao_h5_6.6.0&AntiCreep=true&type=json&callback=&data=" + UrlCodec.encode(params, "UTF-8"))
                .cacheTime(24 * 60 * 60)
                .header("User-Agent", SpUtils.getString2(context, "user_agent", ""))
                .executeToJson();
        if (appResultJson != null) {
            Goods goods = new Goods();
            if (GsonHelper.hasJsonObject(appResultJson, "data") && GsonHelper.hasJsonArray(appResultJson.get("data").getAsJsonObject(), "apiStack")) {
                JsonArray array = appResultJson.get("data").getAsJsonObject().getAsJsonArray("apiStack");
                if (array != null && array.size() > 0) {
                    JsonObject object = array.get(0).getAsJsonObject();
                    if (GsonHelper.hasKey(object, "value")) {
                        String value = object.get("value").getAsString();
                        if (!TextUtils.isEmpty(value)) {
                            // As in the other detail fetcher, the string value is decoded into its
                            // own JsonObject before item and videos are read.
                            JsonObject valueJson = GsonHelper.fromJson2(value, JsonObject.class);
                            if (GsonHelper.hasJsonObject(valueJson, "item")) {
                                JsonObject item = valueJson.get("item").getAsJsonObject();
                                if (GsonHelper.hasJsonArray(item, "videos")) {
                                    JsonArray videos = item.getAsJsonArray("videos");
                                    if (videos != null && videos.size() > 0) {
                                        goods.setVideoUrl(videos.get(0).getAsJsonObject().get("url").getAsString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Success again depends only on the seller object being present.
            if (GsonHelper.hasJsonObject(appResultJson, "data") && GsonHelper.hasJsonObject(appResultJson.get("data").getAsJsonObject(), "seller")) {
                JsonObject seller = appResultJson.get("data").getAsJsonObject().get("seller").getAsJsonObject();
                Shop shop = new Shop();
                shop.setSellerId(seller.get("userId").getAsString());//	商家的用户ID
                shop.setShopId(seller.get("userId").getAsString());//	店铺ID
                shop.setShopName(seller.get("shopName").getAsString());//	店铺名称
                shop.setShopLogo(EasyHttp.checkHttpStart(seller.get("shopIcon").getAsString()));//	店铺logo地址
                shop.setShopType(TextUtils.equals(seller.get("shopType").getAsString(), "") ? "" : (TextUtils.equals(seller.get("shopType").getAsString(), "") ? "" : ""));//	店铺类型
                shop.setShopUrl(seller.get("shopUrl").getAsString());//	店铺URL

                if (GsonHelper.hasJsonArray(seller, "evaluates")) {
                    JsonArray evaluateArray = seller.get("evaluates").getAsJsonArray();
                    for (int i = 0; i < evaluateArray.size(); i++) {
                        JsonObject evaluateItem = evaluateArray.get(i).getAsJsonObject();
                        // Same type matching as in the other fetcher: desc, serv and post each
                        // fill their own score and percent pair.
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "desc")) {
                            shop.setDsrScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setDsrPercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "serv")) {
                            shop.setServiceScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setServicePercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                        if (TextUtils.equals(evaluateItem.get("type").getAsString(), "post")) {
                            shop.setShipScore(evaluateItem.get("score").getAsDouble());//	商家的动态评分：如4.86
                            shop.setShipPercent(evaluateItem.get("level").getAsDouble());//	击败同类店铺百分比：如 71
                        }
                    }
                }
                return new ValueResult<>(ApiResultHandler.CODE_SUCCESS, "", goods, shop);
            }
        }
        return new ValueResult<>(ApiResultHandler.CODE_FAILED, "", null, null);
    }

    /**
     * POSTs the item id, plus the standard parameters from ActionParamParser.createParams, to the
     * backend's landing-link endpoint and then may adjust the coupon it returns. Example: if the
     * backend gives 0 and the goods has a coupon of 10 with an activity id, the goods' coupon is
     * copied in. If the backend gives 5 and the goods 10, up to two coupon lookups are tried, and
     * an amount of 8 would replace the 5.
     */
    public static ValueResult<AliMamaULandInfo> getUlandInfo(Context context, Goods goods, String entrance) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // A null or empty item id is sent as an empty value instead of being left out.
        params.put("itemId", TextUtils.isEmpty(goods.getItemId()) ? "" : goods.getItemId());
        if (TextUtils.equals(entrance, "1")) {
            params.put("", "1");
        }
        ValueResult<AliMamaULandInfo> result = EasyHttp.post(context)
                .url("/api/daogouGoods/alimamaUlandUrl")
                .params(params)
                .executeToEasyObject(AliMamaULandInfo.class);
        // Adjustments happen only on a success code with a non-null value. Any other outcome goes
        // to the fallback at the end.
        if (result.code == ApiResultHandler.CODE_SUCCESS && result.value != null) {
            // First case: the backend has no positive coupon but the goods carries an activity id.
            // Amount, threshold, validity and the goods' fan-li percent are copied, and activityId
            // is added to the landing URL.
            if (result.value.getCouponValue() <= 0 && !TextUtils.isEmpty(goods.getCouponActivityId())) {
                result.value.setCouponValue(goods.getCouponValue());
                result.value.setCouponCondition(goods.getCouponCondition());
                result.value.setCouponStartTime(goods.getCouponStartTime());
                result.value.setCouponEndTime(goods.getCouponEndTime());
                result.value.setCommissionRate(goods.getFanLiPercent());
                result.value.setUlandUrl(EasyHttp.getUrl(context, result.value.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
            } else if (result.value.getCouponValue() > 0 && result.value.getCouponValue() < goods.getCouponValue() && !TextUtils.isEmpty(goods.getCouponActivityId()) && TextUtils.equals(SpUtils.getString2(context, "request_mtop_alimama_coupon_get_enable", "1"), "1")) {
                // At most two attempts. A null coupon or one with a zero amount leads to another
                // try, and if both fail the backend's values are kept.
                for (int i = 0; i < 2; i++) {
                    // The goods' shop id is passed as the seller id parameter of getUnionCoupon.
                    AliMamaUnionCoupon coupon = getUnionCoupon(context, goods.getShopId(), goods.getCouponActivityId());
                    if (coupon != null && coupon.getAmount() > 0.00) {
                        result.value.setCouponValue(coupon.getAmount());
                        result.value.setCouponCondition(coupon.getStartFee());
                        result.value.setCouponStartTime(coupon.getEffectiveStartTime());
                        result.value.setCouponEndTime(coupon.getEffectiveEndTime());
                        // In this case the commission rate is set to zero, unlike the first case,
                        // which copies the goods' percent.
                        result.value.setCommissionRate(0.00);
                        result.value.setUlandUrl(EasyHttp.getUrl(context, result.value.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
                        break;
                    }
                }
            }
            // The same result object is returned, with its value changed in place.
            return result;
        }
        // On failure the code and message are kept, but the value is an empty AliMamaULandInfo
        // instead of null, so callers can read it without a null check.
        return new ValueResult<>(result.code, result.message, new AliMamaULandInfo(), null);
    }

    /**
     * Requests one coupon for a seller and activity and returns the result object mapped to
     * AliMamaUnionCoupon, or null when it is absent or mapping fails. The Referer header points at
     * the coupon detail page for the same ids.
     */
    public static AliMamaUnionCoupon getUnionCoupon(Context context, String sellerId, String activityId) {
        String referer = "https://uland.taobao.com/quan/detail?sellerId=" + sellerId + "&activityId=" + activityId;
        String userId = EasyHttpCookie.getCookie("", "");
        // Keeps only the cookie text before the first underscore, so "abc_123" becomes "abc". An
        // empty cookie is left as it is, and a null one concatenates as "null" in the signature
        // below.
        if (!TextUtils.isEmpty(userId) && userId.contains("_")) {
            userId = userId.split("_")[0];
        }
        // One timestamp in milliseconds feeds both the t query parameter and the signature, so
        // they must stay the same value.
        String currentTime = "" + System.currentTimeMillis();
        SimpleArrayMap<String, String> params = new ArrayMap<>();
        params.put("sellerId", sellerId);
        params.put("activityId", activityId);
        params.put("pid", AliMamaGoodsUtils.getPartnerPid(context));
        String paramsJson = GsonHelper.toJson2(params);
        // The sign is the MD5 hex of a string built from the cookie part, the timestamp and the
        // exact JSON later sent as data. Changing the parameter map or its serialization changes
        // the signature.
        String signStr = Md5Utils.md5Hex(userId + "" + currentTime + "" + paramsJson);
        JsonObject jsonResult = EasyHttp.get(context)
                .url("https://h5api.m.taobao.com/h5/mtop.alimama.union.hsf.mama.coupon.get/1.0/?jsv=2.4.8&api=mtop.alimama.union.hsf.coupon.get&AntiCreep=true&AntiFlood=true&v=1.0&type=json&callback=&appKey=YOUR_APP_KEY&t=" + currentTime + "&sign=" + signStr + "&data=" + UrlCodec.encode(paramsJson, "UTF-8"))
                .header("Host", "")
                .header("Referer", referer)
                .header("User-Agent", SpUtils.getString2(context, "user_agent", ""))
                .executeToJson();
        // A missing data.result object or any exception while mapping it ends in null; exceptions
        // are also logged.
        try {
            if (GsonHelper.hasJsonObject(jsonResult, "data") && GsonHelper.hasJsonObject(jsonResult.get("data").getAsJsonObject(), "result")) {
                AliMamaUnionCoupon unionCoupon = GsonHelper.fromJsonElement(jsonResult.get("data").getAsJsonObject().get("result"), AliMamaUnionCoupon.class);
                return unionCoupon;
            }
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
        return null;
    }

    /**
     * The Disposable returned by subscribe is not kept, which the CheckResult suppression allows,
     * so the request cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public static void applyPartner(Context context, String code, final Consumer<BaseResult> callback) {
        UserBase user = UserSession.loadUser(context, false);
        // With no stored user, the callback gets a failed result at once and no request is sent.
        if (user == null) {
            if (callback != null) {
                // An exception thrown by the callback is swallowed in this branch only.
                try {
                    callback.accept(new BaseResult(ApiResultHandler.CODE_FAILED, ""));
                } catch (Throwable r) {
                    //Consumer异常
                }
            }
            return;
        }
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // An empty or null code is sent as an empty value.
        params.put("code", TextUtils.isEmpty(code) ? "" : code);
        // The state value joins user id, token and package name with underscores, for example user
        // 42 with token abc gives 42_abc_ followed by the package name.
        params.put("state", user.getUserId() + "_" + user.getToken() + "_" + context.getPackageName());
        EasyHttp.post(context)
                .url("/api/daogouPartner/applyPartnerByCode")
                .params(params)
                .observeToEasyBase().subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) throws Throwable {
                        // A null callback means the server's answer is simply dropped.
                        if (callback != null) {
                            callback.accept(baseResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        if (callback != null) {
                            // Any error becomes a failed BaseResult carrying the throwable's
                            // message, which may be null.
                            callback.accept(new BaseResult(ApiResultHandler.CODE_FAILED, throwable.getMessage()));
                        }
                    }
                });
    }

    /**
     * GETs the given URL, with the same one-day cache setting and stored User-Agent, and reads one
     * string field from each object in the result array. One bad element throws, is logged, and
     * fails the whole call, so no partial list is returned.
     */
    public static ListResult<String> fetchResultStrings(Context context, String url) {
        JsonObject appResultJson = EasyHttp.get(context)
                .url("" + url)
                .cacheTime(24 * 60 * 60)
                .header("User-Agent", SpUtils.getString2(context, "user_agent", ""))
                .executeToJson();
        try {
            if (GsonHelper.hasJsonArray(appResultJson, "result")) {
                JsonArray array = appResultJson.get("result").getAsJsonArray();
                // An empty result array falls through to the failure result, like a missing one.
                if (array != null && array.size() > 0) {
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        stringList.add(array.get(i).getAsJsonObject().get("").getAsString());
                    }
                    return new ListResult<>(ApiResultHandler.CODE_SUCCESS, "", stringList, null);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
        return new ListResult<>(ApiResultHandler.CODE_FAILED, "", null, null);
    }
}
