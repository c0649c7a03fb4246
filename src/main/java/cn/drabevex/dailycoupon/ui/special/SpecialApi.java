/*
 * Builds POST requests for the special-topic screens. Each method starts from the shared
 * parameters that ActionParamParser creates for the context, adds its paging and filter fields,
 * and returns the configured request. The caller starts it, as SpecialListActivity does by
 * observing and subscribing.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class SpecialApi {

    public static EasyHttpPost getSpecialGoodsList(Context context, String searchType, String sortType, String specialId,
                                         String tab, int limit, int page) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // TextUtils.equals accepts null, so a null searchType sends "0" rather than throwing.
        params.put("hasCoupon", TextUtils.equals(searchType, "coupon")?"1":"0");
        // Concatenating with "" sends a null argument as the text "null" instead of leaving the
        // field out.
        params.put("goodsType", ""+searchType);
        params.put("sortType", ""+sortType);
        params.put("specialId", ""+specialId);
        params.put("specialTab", ""+tab);
        params.put("count", ""+limit);
        // A page below 1 is sent as "1", so page 0 or -3 both ask for the first page; limit is
        // passed unchanged.
        params.put("page", (page<1)?"1":""+page);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/specialGoodsList"))
                .params(params);
    }

    public static EasyHttpPost getSpecialList(Context context, int limit, int page) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("count", ""+limit);
        params.put("page", (page<1)?"1":""+page);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouGoods/specialList"))
                .params(params);
    }
}
