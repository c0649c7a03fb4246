/*
 * Builds POST requests for the share token endpoints: one adds a token carrying a title, image,
 * type, action and args, and one looks a token up by its code. Both start from the common
 * parameters of ActionParamParser.createParams and return the request unsent for the caller to
 * execute.
 */
package cn.drabevex.android.sharetoken;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

import java.util.ArrayList;

public class ShareTokenApi {

    /**
     * The image is sent as a JSON list holding one element, or no elements when img is null or
     * empty. A null text becomes the string "null" through the concatenation.
     */
    public static EasyHttpPost buildAddRequest(Context context, String text, String img, String type, String action, String args) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        ArrayList<String> imgs = new ArrayList<>();
        if (!TextUtils.isEmpty(img)) {
            imgs.add(img);
        }
        params.put("title", "" + text);
        params.put("img", GsonHelper.toJson2(imgs));
        params.put("type", type);
        params.put("action", action);
        params.put("args", args);
        EasyHttpPost httpPost = EasyHttp.post(context).url("/api/sharetoken/add");
        return httpPost.params(params);
    }

    /**
     * The id goes in the "code" parameter; a null id is sent as "null".
     */
    public static EasyHttpPost buildGetRequest(Context context, String id) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("code", "" + id);
        EasyHttpPost httpPost = EasyHttp.post(context).url("/api/sharetoken/get");
        return httpPost.params(params);
    }
}
