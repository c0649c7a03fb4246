/*
 * Builds POST requests for the category list and for the goods of one category, each starting from
 * the parameter map given by ActionParamParser.createParams.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class CategoryRequests {

    public static EasyHttpPost buildGoodsListRequest(Context context, String goodsType, String sortType, String categoryId, int count, int page) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // hasCoupon is "1" only for a goodsType of exactly "coupon". A null argument concatenated
        // with "" is sent as the text "null".
        params.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        params.put("goodsType", "" + goodsType);
        params.put("sortType", "" + sortType);
        params.put("categoryId", "" + categoryId);
        params.put("count", "" + count);
        // Pages below 1 are sent as page 1; for example, 0 or -3 becomes "1".
        params.put("page", page >= 1 ? "" + page : "1");
        return ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouGoods/virtualCategoryGoodsList"))
                .params(params)
                ;
    }

    public static EasyHttpPost buildCategoryListRequest(Context context) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // Only the category list request is given a cache time.
        return (EasyHttpPost) ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouGoods/virtualCategoryList"))
                .params(params)
                .cacheTime(86400)
                ;
    }

}
