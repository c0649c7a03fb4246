/*
 * Builds the POST request for a shop's goods list from the shared base parameters plus filter,
 * sort, shop and paging fields, all sent as strings.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class ShopGoodsRequest {
    public static EasyHttpPost buildShopGoodsRequest(Context context, String type, String order, String shopId, int count, int page) {
        ArrayMap params = ActionParamParser.createParams(context);
        // hasCoupon is "1" only for type "coupon".
        params.put("hasCoupon", TextUtils.equals(type, "coupon") ? "1" : "0");
        params.put("goodsType", "" + type);
        params.put("sortType", "" + order);
        params.put("shopId", "" + shopId);
        params.put("count", "" + count);
        // Pages below 1 are sent as 1, so 0 becomes "1".
        params.put("page", "" + (page >= 1 ? page : 1));

        EasyHttpPost request = (EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/shopGoodsList");
        return request.params(params);
    }
}
