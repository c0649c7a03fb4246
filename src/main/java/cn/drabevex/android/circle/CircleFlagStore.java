/*
 * Remembers a yes/no flag for each post and each comment in SpUtils string storage, under the key
 * "circle_post_" or "circle_post_comment_" plus the id. A flag is written as "1" or "0". On read,
 * only "1" counts as flagged, so a missing key (default "") or "0" is false. The read methods
 * return false for a null object. The setters do not check for null, so they need a non-null
 * object.
 */
package cn.drabevex.android.circle;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.SpUtils;

public class CircleFlagStore {
    public static boolean isPostFlagged(Context context, CirclePost circlePost) {
        if (circlePost == null) {
            return false;
        }
        return TextUtils.equals(SpUtils.getString2(context, "circle_post_" + circlePost.getPostId(), ""), "1");
    }

    public static void setPostFlagged(Context context, CirclePost circlePost, boolean isFlagged) {
        SpUtils.putString2(context, "circle_post_" + circlePost.getPostId(), isFlagged ? "1" : "0");
    }

    public static boolean isCommentFlagged(Context context, CirclePostComment circlePostComment) {
        if (circlePostComment == null) {
            return false;
        }
        return TextUtils.equals(SpUtils.getString2(context, "circle_post_comment_" + circlePostComment.getCommentId(), ""), "1");
    }

    public static void setCommentFlagged(Context context, CirclePostComment circlePostComment, boolean isFlagged) {
        SpUtils.putString2(context, "circle_post_comment_" + circlePostComment.getCommentId(), isFlagged ? "1" : "0");
    }
}
