/*
 * Builds the request that lists the child regions of one parent. It is a POST to the area-list
 * endpoint carrying the shared base parameters plus parentId, with a response cache time set.
 */
package cn.drabevex.android.choosearea;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class AreaApi {

    /**
     * 列出地区
     */
    public static EasyHttpPost listAreas(Context context, int parentid) {
        final ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // Any parentid of zero or below is sent as "0", so -3 becomes "0" while 42 becomes "42".
        params.put("parentId", parentid > 0 ? parentid + "" : "0");
        return (EasyHttpPost) ((EasyHttpPost) EasyHttp.post(context).url("/api/common/arealist")).params(params).cacheTime(24 * 60 * 60);
    }

}
