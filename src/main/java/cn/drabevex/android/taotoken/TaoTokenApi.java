/*
 * Returns a POST request aimed at the token-creation endpoint. The request starts from the common
 * parameters ActionParamParser builds for the context, then adds the item id and the original URL.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class TaoTokenApi {

    public static EasyHttpPost createTaoToken(Context context, String itemId, String originalUrl) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // A null or empty item id is sent as an empty string.
        params.put("itemId", TextUtils.isEmpty(itemId) ? "" : itemId);
        params.put("originalUrl", originalUrl + "");
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouCommon/createTaoToken")).params(params);
    }

}
