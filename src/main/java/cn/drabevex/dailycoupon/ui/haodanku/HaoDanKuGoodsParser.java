package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the HaoDanKu items as the server sends them into {@link HaoDanKuGoods}. Both lists use
 * this form: a daily-hits post (one goods with its copy text, post time and several images) and
 * the goods of a subject post (item_data; an entry without itemid is a plain picture).
 * <p>
 * Keys: itemid, itemtitle, itempic (array of image links, or one link), itemprice (price before
 * coupon), couponmoney, tkrates (rebate percent), couponurl, shoptype ("B" Tmall, "C" Taobao),
 * addtime (epoch seconds), copy_content (text, may hold simple HTML).
 */
public class HaoDanKuGoodsParser {

    public static List<HaoDanKuGoods> parseList(Context context, List<JsonObject> list) {
        List<HaoDanKuGoods> goodsList = new ArrayList<>();
        // A null list gives an empty result, never null; order is kept one to one.
        for (int i = 0; list != null && i < list.size(); i++) {
            goodsList.add(parse(context, list.get(i)));
        }
        return goodsList;
    }

    private static HaoDanKuGoods parse(Context context, JsonObject object) {
        HaoDanKuGoods goods = new HaoDanKuGoods();
        goods.setItemId(GsonHelper.getString(object, "itemid", ""));
        goods.setGoodsName(GsonHelper.getString(object, "itemtitle", ""));
        // Missing numbers become 0 and missing strings "", so none of these fields is null.
        goods.setSalePrice(GsonHelper.getDouble(object, "itemprice", 0));
        goods.setCouponValue(GsonHelper.getDouble(object, "couponmoney", 0));
        goods.setFanLiPercent(GsonHelper.getDouble(object, "tkrates", 0));
        goods.setCoupon_click_url(GsonHelper.getString(object, "couponurl", ""));
        String shopType = GsonHelper.getString(object, "shoptype", "");
        // Any other shop type, including a missing one, leaves the market type empty.
        goods.setItemMarketType(TextUtils.equals(shopType, "B") ? "天猫" : TextUtils.equals(shopType, "C") ? "淘宝" : "");

        List<String> images = new ArrayList<>();
        // itempic may be an array or a single string; both forms end up in the same list.
        JsonArray pics = GsonHelper.getJsonArray(object, "itempic");
        if (pics != null) {
            for (JsonElement pic : pics) {
                // Only non-empty primitives are kept; getAsString on an object or array entry
                // would throw.
                if (pic != null && pic.isJsonPrimitive() && !TextUtils.isEmpty(pic.getAsString())) {
                    images.add(pic.getAsString());
                }
            }
        } else if (!TextUtils.isEmpty(GsonHelper.getString(object, "itempic", ""))) {
            images.add(GsonHelper.getString(object, "itempic", ""));
        }
        // An empty list, not null, when there is no image.
        goods.setImg(images);

        // shown as the post time, in the device's zone
        if (GsonHelper.hasKey(object, "addtime")) {
            // Without addtime the create time stays unset. Example: addtime 86400 in a UTC zone
            // gives "1970-01-02 00:00:00".
            goods.setCreateAt(Instant.ofEpochSecond(GsonHelper.getLong(object, "addtime", 0)).atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        // line breaks are kept, markup becomes plain text
        goods.setCopyContent(HtmlUtils.fromHtml(context, HtmlUtils.formatHtml(context, GsonHelper.getString(object, "copy_content", ""))).toString().trim());
        return goods;
    }
}
