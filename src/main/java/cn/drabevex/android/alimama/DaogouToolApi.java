/*
 * Builds POST requests for the endpoints under /api/daogouTool/ without sending them. Each static
 * method starts from the shared parameter map that ActionParamParser.createParams(context)
 * returns, adds its own fields, and hands back an EasyHttpPost for the caller to send. The class
 * holds no state, so the methods are independent and can be called in any order.
 */
package cn.drabevex.android.alimama;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

/**
 * Static factory methods only; every method follows the same build-map, set-URL, return pattern.
 */
public class DaogouToolApi {
    // 按商品ID和渠道关系ID查询推广信息
    public static EasyHttpPost getPrivilege(Context context, String relationId, String itemId) {
        // Fields are added on top of the context-derived base map; a put with a key the base map
        // already holds replaces that value.
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // TextUtils.isEmpty is true for both null and "", so a null argument becomes "" and the
        // key is always sent: itemId = null gives item_id = "".
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        // The same relation value goes out under two keys, relationId and relation_id; a change to
        // one should be made to the other.
        params.put("relationId", TextUtils.isEmpty(relationId) ? "" : relationId);
        params.put("relation_id", TextUtils.isEmpty(relationId) ? "" : relationId);
        // Only builds the request; sending and response handling stay with the caller.
        return EasyHttp.post(context).url("/api/daogouTool/privilegeGet").params(params);
    }

    // 找券
    public static EasyHttpPost getCoupon(Context context, String me, String itemId, String activityId) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // The "me" value is passed through unchanged, with no parsing or validation here.
        params.put("me", TextUtils.isEmpty(me) ? "" : me);
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        params.put("activity_id", TextUtils.isEmpty(activityId) ? "" : activityId);
        return EasyHttp.post(context).url("/api/daogouTool/couponGet").params(params);
    }

    // 按关键词查询物料
    public static EasyHttpPost searchMaterial(Context context, String keyword) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
        return EasyHttp.post(context).url("/api/daogouTool/scMaterialOptional").params(params);
    }

    // 分页查询物料
    public static EasyHttpPost getOptimusMaterial(Context context, String materialId, String itemId, String pageNo, String pageSize) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("material_id", TextUtils.isEmpty(materialId) ? "" : materialId);
        params.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        // Paging values are strings and are not checked as numbers, so "0" or "abc" is sent as
        // given.
        params.put("page_no", TextUtils.isEmpty(pageNo) ? "" : pageNo);
        params.put("page_size", TextUtils.isEmpty(pageSize) ? "" : pageSize);
        return EasyHttp.post(context).url("/api/daogouTool/scOptimusMaterial").params(params);
    }

    // 转换用户ID
    public static EasyHttpPost convertShopUsers(Context context, String userIds) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // userIds goes out as one value and is not split or reformatted here.
        params.put("user_ids", TextUtils.isEmpty(userIds) ? "" : userIds);
        return EasyHttp.post(context).url("/api/daogouTool/scShopConvert").params(params);
    }

    // 转换淘口令
    public static EasyHttpPost convertTpwd(Context context, String passwordContent, String dx) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // The content to convert is forwarded verbatim, and an empty value still produces a
        // request.
        params.put("password_content", TextUtils.isEmpty(passwordContent) ? "" : passwordContent);
        params.put("dx", TextUtils.isEmpty(dx) ? "" : dx);
        return EasyHttp.post(context).url("/api/daogouTool/scTpwdConvert").params(params);
    }

    // 分页查询店铺
    public static EasyHttpPost searchShop(Context context, String q, String page) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // The query and page are sent as raw strings; an empty page arrives as "".
        params.put("q", TextUtils.isEmpty(q) ? "" : q);
        params.put("page", TextUtils.isEmpty(page) ? "" : page);
        return EasyHttp.post(context).url("/api/daogouTool/shopGet").params(params);
    }

    // 按推广场景ID获取活动链接
    public static EasyHttpPost getActivityLink(Context context, String promotionSceneId) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // A missing scene ID still yields a request, with promotion_scene_id set to "".
        params.put("promotion_scene_id", TextUtils.isEmpty(promotionSceneId) ? "" : promotionSceneId);
        return EasyHttp.post(context).url("/api/daogouTool/toolActivityLink").params(params);
    }

    // 生成淘口令
    public static EasyHttpPost createTpwd(Context context, String url, String text, String logo) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // url, text and logo are each defaulted to "" on their own, so any of them can be absent
        // without blocking the others.
        params.put("url", TextUtils.isEmpty(url) ? "" : url);
        params.put("text", TextUtils.isEmpty(text) ? "" : text);
        params.put("logo", TextUtils.isEmpty(logo) ? "" : logo);
        return EasyHttp.post(context).url("/api/daogouTool/tpwdCreate").params(params);
    }
}
