/*
 * Builds POST requests for the circle endpoints without sending them; the caller subscribes to the
 * returned EasyHttpPost, as the user post list fragment does with observeToEasyList. Each method
 * starts from the base map that ActionParamParser.createParams gives for the context. It adds its
 * own fields, all as strings, then sets a relative URL under /api/circle/. The methods share no
 * state. The list and detail requests also send the UTC offset in hours and clamp the page to at
 * least 1.
 */
package cn.drabevex.android.circle;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.common.time.TimeZoneUtil;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

import java.util.ArrayList;
import java.util.List;

public class CircleApi {

    /**
     * Only the page is clamped: page 0 or -3 is sent as "1" and page 4 as "4". The count is sent
     * as given, so 0 or a negative count reaches the server unchanged.
     */
    public static EasyHttpPost circleListRequest(Context context, int count, int page) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        // The UTC offset is sent only on list and detail requests, never on the write, report or
        // upvote requests.
        params.put("utc", "" + TimeZoneUtil.getUtcOffsetHours());
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context)
                .url("/api/circle/circleList")
                .params(params);
    }

    /**
     * postContent and bizData are sent as JSON arrays through GsonHelper.toJson2. A null list is
     * sent as an empty array rather than being left out. The string fields use "" + value, so a
     * null argument becomes the text "null".
     */
    public static EasyHttpPost postAddRequest(Context context, String circleId, String postTitle, List<ContentInfo> postContent, List<BizInfo> bizData, String type, String action, String args) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("circleId", "" + circleId);
        params.put("postTitle", "" + postTitle);
        params.put("postContent", GsonHelper.toJson2(postContent == null ? new ArrayList<>() : postContent));
        params.put("bizData", GsonHelper.toJson2(bizData == null ? new ArrayList<>() : bizData));
        params.put("type", "" + type);
        params.put("action", "" + action);
        params.put("args", "" + args);
        return EasyHttp.post(context)
                .url("/api/circle/postAdd")
                .params(params);
    }

    /**
     * Like postAddRequest, a null commentContent is sent as an empty JSON array.
     */
    public static EasyHttpPost commentAddRequest(Context context, String postId, List<ContentInfo> commentContent) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("postId", "" + postId);
        params.put("commentContent", GsonHelper.toJson2(commentContent == null ? new ArrayList<>() : commentContent));
        return EasyHttp.post(context)
                .url("/api/circle/commentAdd")
                .params(params);
    }

    /**
     * Sends only commentId on top of the base parameters. commentUpvoteRequest has the same shape
     * and differs only in its URL.
     */
    public static EasyHttpPost commentReportRequest(Context context, String commentId) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("commentId", "" + commentId);
        return EasyHttp.post(context)
                .url("/api/circle/commentReport")
                .params(params);
    }

    public static EasyHttpPost commentUpvoteRequest(Context context, String commentId) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("commentId", "" + commentId);
        return EasyHttp.post(context)
                .url("/api/circle/commentUpvote")
                .params(params);
    }

    /**
     * page selects the page of the post's comments; page 1 comes with the post.
     */
    public static EasyHttpPost postDetailRequest(Context context, String postId, int page) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("utc", "" + TimeZoneUtil.getUtcOffsetHours());
        params.put("postId", "" + postId);
        params.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context)
                .url("/api/circle/postDetail")
                .params(params);
    }

    /**
     * The same paging rules as circleListRequest, narrowed to a single circle by circleId.
     */
    public static EasyHttpPost postListRequest(Context context, String circleId, int count, int page) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("utc", "" + TimeZoneUtil.getUtcOffsetHours());
        params.put("circleId", "" + circleId);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context)
                .url("/api/circle/postList")
                .params(params);
    }

    /**
     * postReportRequest and postUpvoteRequest send only postId and differ only in their URLs.
     */
    public static EasyHttpPost postReportRequest(Context context, String postId) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("postId", "" + postId);
        return EasyHttp.post(context)
                .url("/api/circle/postReport")
                .params(params);
    }

    public static EasyHttpPost postUpvoteRequest(Context context, String postId) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("postId", "" + postId);
        return EasyHttp.post(context)
                .url("/api/circle/postUpvote")
                .params(params);
    }

    /**
     * Takes no user id, so any user selection can only come from the base parameters.
     * userPostListRequest below is identical except for its URL.
     */
    public static EasyHttpPost userCommentListRequest(Context context, int count, int page) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("utc", "" + TimeZoneUtil.getUtcOffsetHours());
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context)
                .url("/api/circle/userCommentList")
                .params(params);
    }

    public static EasyHttpPost userPostListRequest(Context context, int count, int page) {
        ArrayMap<String,String> params = ActionParamParser.createParams(context);
        params.put("utc", "" + TimeZoneUtil.getUtcOffsetHours());
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context)
                .url("/api/circle/userPostList")
                .params(params);
    }
}
