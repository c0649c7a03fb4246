/*
 * Stand-in for the app backend's community post paths (not served by any registry), part of
 * StubServer: the posts of a circle (title, text and image content, attached goods), their
 * comments, upvotes (once per user) and reports, and a user's own posts and comments. Writing
 * needs the signed-in user of the "token" cookie (UserAccountApi); reading is open. Lists are
 * newest first and paged by the request's page/count (count falls back to the app's "count"
 * cookie). Times are "yyyy-MM-dd HH:mm:ss" at the request's "utc" offset in hours. State is kept
 * in memory while the server runs.
 *
 * For tests: posts, comments (newest last), postUpvotes / commentUpvotes ("id:userId"),
 * postReports / commentReports ("id:userId").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CircleApi {
    public static final int MAX_TITLE_LENGTH = 100;
    public static final int MAX_TEXT_LENGTH = 5000;
    public static final int MAX_IMAGES = 9;
    /** The app's goods detail screen, opened from a goods item attached to a post. */
    public static final String GOODS_DETAIL_CLASS = "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One post. circleId 0 is the app's own circle (a post or list without a circle id). */
    public static class Post {
        public int postId;
        public int circleId;
        public String appPackage = "";
        public String postTitle = "";
        public JsonArray postContent = new JsonArray();
        public JsonArray bizInfo = new JsonArray();
        public String type = "";
        public String action = "";
        public String args = "";
        public String createUserId;
        public String createUserName = "";
        public String createUserAvatar = "";
        public long createAt;
        public long updateAt;
        public long reportAt;
        public int seeQty;
        public int replyQty;
        public int upvoteQty;
        public int isReport;
        public int state = 1;
    }

    /** One comment of a post. */
    public static class Comment {
        public int commentId;
        public int postId;
        public int parentId;
        public JsonArray commentContent = new JsonArray();
        public String createUserId;
        public String createUserName = "";
        public String createUserAvatar = "";
        public long createAt;
        public long updateAt;
        public long reportAt;
        public int upvoteQty;
        public int isReport;
        public int state = 1;
    }

    private final StubServer server;
    private int nextPostId = 1;
    private int nextCommentId = 1;

    /** All posts, oldest first. */
    public final List<Post> posts = Collections.synchronizedList(new ArrayList<>());
    /** All comments, oldest first. */
    public final List<Comment> comments = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> postUpvotes = ConcurrentHashMap.newKeySet();
    public final Set<String> commentUpvotes = ConcurrentHashMap.newKeySet();
    public final Set<String> postReports = ConcurrentHashMap.newKeySet();
    public final Set<String> commentReports = ConcurrentHashMap.newKeySet();

    CircleApi(StubServer server) {
        this.server = server;
        server.route("/api/circle/postAdd", this::postAdd)
                .route("/api/circle/postList", this::postList)
                .route("/api/circle/postDetail", this::postDetail)
                .route("/api/circle/postUpvote", this::postUpvote)
                .route("/api/circle/postReport", this::postReport)
                .route("/api/circle/commentAdd", this::commentAdd)
                .route("/api/circle/commentUpvote", this::commentUpvote)
                .route("/api/circle/commentReport", this::commentReport)
                .route("/api/circle/userPostList", this::userPostList)
                .route("/api/circle/userCommentList", this::userCommentList);
    }

    // ---------------------------------------------------------------- posts

    /**
     * circleId, postTitle, postContent (JSON [{dataType, dataContent}]), bizData (JSON
     * [{bizType, bizId, ...}]), type, action, args. A post needs a title; text and image entries
     * are kept, images only when they are files stored by this server.
     */
    private Object postAdd(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String title = blankToEmpty(call.param("postTitle")).trim();
        if (title.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The post needs a title");
        }
        if (title.length() > MAX_TITLE_LENGTH) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The title is too long");
        }
        JsonArray content = new JsonArray();
        String refused = readContent(call.param("postContent"), content, true);
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, refused);
        }
        JsonArray bizInfo = new JsonArray();
        refused = readBizData(call.param("bizData"), bizInfo);
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, refused);
        }

        Post post = new Post();
        synchronized (posts) {
            post.postId = nextPostId++;
        }
        post.circleId = circleIdOf(call.param("circleId"));
        post.appPackage = blankToEmpty(call.param("appPackage"));
        post.postTitle = title;
        post.postContent = content;
        post.bizInfo = bizInfo;
        post.type = blankToEmpty(call.param("type"));
        post.action = blankToEmpty(call.param("action"));
        post.args = blankToEmpty(call.param("args"));
        post.createUserId = user.userId;
        post.createUserName = user.nickName;
        post.createUserAvatar = user.avatar;
        post.createAt = System.currentTimeMillis();
        post.updateAt = post.createAt;
        posts.add(post);

        return withMessage(StubServer.ok(postJson(post, call)), "Posted");
    }

    /** circleId, count, page: the circle's posts, newest first. */
    private Object postList(StubServer.Call call) {
        int circleId = circleIdOf(call.param("circleId"));
        List<JsonObject> items = new ArrayList<>();
        for (Post post : newestFirst(posts)) {
            if (post.circleId == circleId && post.state == 1) {
                items.add(postJson(post, call));
            }
        }
        return StubServer.page(items, count(call), call.intParam("page", 1), null);
    }

    /**
     * postId, page (count): the post as data and a page of its comments, newest first, as
     * extra.commentList. Page 1 counts as a view.
     */
    private Object postDetail(StubServer.Call call) {
        Post post = findPost(call.param("postId"));
        if (post == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The post does not exist");
        }
        int page = Math.max(1, call.intParam("page", 1));
        int count = count(call);
        if (page == 1) {
            synchronized (post) {
                post.seeQty++;
            }
        }
        List<JsonObject> postComments = new ArrayList<>();
        for (Comment comment : newestFirst(comments)) {
            if (comment.postId == post.postId && comment.state == 1) {
                postComments.add(commentJson(comment, null, call));
            }
        }
        JsonObject extra = new JsonObject();
        extra.add("commentList", StubServer.page(postComments, count, page, null).get("data"));
        return StubServer.ok(postJson(post, call), extra);
    }

    /** postId: counts once per user; a second upvote is refused. */
    private Object postUpvote(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Post post = findPost(call.param("postId"));
        if (post == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The post does not exist");
        }
        if (!postUpvotes.add(post.postId + ":" + user.userId)) {
            return StubServer.fail(StubServer.CODE_FAILED, "You already liked this post");
        }
        synchronized (post) {
            post.upvoteQty++;
        }
        return withMessage(StubServer.ok(postJson(post, call)), "Liked");
    }

    /** postId: marks the post reported (once per user). */
    private Object postReport(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Post post = findPost(call.param("postId"));
        if (post == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The post does not exist");
        }
        if (postReports.add(post.postId + ":" + user.userId)) {
            synchronized (post) {
                post.isReport = 1;
                post.reportAt = System.currentTimeMillis();
            }
        }
        return withMessage(StubServer.ok(null), "Reported, thank you");
    }

    // ---------------------------------------------------------------- comments

    /** postId, commentContent (JSON [{dataType:"text", dataContent}]); an empty comment is refused. */
    private Object commentAdd(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Post post = findPost(call.param("postId"));
        if (post == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The post does not exist");
        }
        JsonArray content = new JsonArray();
        String refused = readContent(call.param("commentContent"), content, false);
        if (refused == null && content.size() == 0) {
            refused = "The comment is empty";
        }
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, refused);
        }
        Comment comment = new Comment();
        synchronized (comments) {
            comment.commentId = nextCommentId++;
        }
        comment.postId = post.postId;
        comment.commentContent = content;
        comment.createUserId = user.userId;
        comment.createUserName = user.nickName;
        comment.createUserAvatar = user.avatar;
        comment.createAt = System.currentTimeMillis();
        comment.updateAt = comment.createAt;
        comments.add(comment);
        synchronized (post) {
            post.replyQty++;
            post.updateAt = comment.createAt;
        }
        return withMessage(StubServer.ok(commentJson(comment, post, call)), "Comment sent");
    }

    /** commentId: counts once per user. */
    private Object commentUpvote(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Comment comment = findComment(call.param("commentId"));
        if (comment == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The comment does not exist");
        }
        if (!commentUpvotes.add(comment.commentId + ":" + user.userId)) {
            return StubServer.fail(StubServer.CODE_FAILED, "You already liked this comment");
        }
        synchronized (comment) {
            comment.upvoteQty++;
        }
        return withMessage(StubServer.ok(null), "Liked");
    }

    /** commentId: marks the comment reported (once per user). */
    private Object commentReport(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Comment comment = findComment(call.param("commentId"));
        if (comment == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The comment does not exist");
        }
        if (commentReports.add(comment.commentId + ":" + user.userId)) {
            synchronized (comment) {
                comment.isReport = 1;
                comment.reportAt = System.currentTimeMillis();
            }
        }
        return withMessage(StubServer.ok(null), "Reported, thank you");
    }

    // ---------------------------------------------------------------- the user's own

    /** count, page: the signed-in user's posts, newest first. */
    private Object userPostList(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Post post : newestFirst(posts)) {
            if (user.userId.equals(post.createUserId)) {
                items.add(postJson(post, call));
            }
        }
        return StubServer.page(items, count(call), call.intParam("page", 1), null);
    }

    /** count, page: the signed-in user's comments, newest first, each with its post's title. */
    private Object userCommentList(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Comment comment : newestFirst(comments)) {
            if (user.userId.equals(comment.createUserId)) {
                items.add(commentJson(comment, findPost("" + comment.postId), call));
            }
        }
        return StubServer.page(items, count(call), call.intParam("page", 1), null);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Reads a content JSON array into into: text entries (trimmed, non-empty) and, when images
     * are allowed, image entries whose URL is a file stored by this server. Answers why it is
     * refused, or null.
     */
    private String readContent(String json, JsonArray into, boolean imagesAllowed) {
        JsonArray items = jsonArray(json);
        if (items == null) {
            return "The content is no JSON list";
        }
        int images = 0;
        for (JsonElement item : items) {
            if (!item.isJsonObject()) {
                return "A content entry is no object";
            }
            JsonObject entry = item.getAsJsonObject();
            String dataType = string(entry, "dataType");
            String dataContent = string(entry, "dataContent");
            if ("text".equals(dataType)) {
                dataContent = dataContent.trim();
                if (dataContent.length() > MAX_TEXT_LENGTH) {
                    return "The text is too long";
                }
                if (!dataContent.isEmpty()) {
                    into.add(contentEntry("text", dataContent));
                }
            } else if ("image".equals(dataType) && imagesAllowed) {
                if (!server.oss.isStored(dataContent)) {
                    return "An image was not uploaded";
                }
                if (++images > MAX_IMAGES) {
                    return "At most " + MAX_IMAGES + " images";
                }
                into.add(contentEntry("image", dataContent));
            } else {
                return "Unknown content type: " + dataType;
            }
        }
        return null;
    }

    /**
     * Reads the attached items: goods items keep their id, take title, image and prices from the
     * goods of this server (else what the app sends) and open the app's goods detail screen.
     */
    private String readBizData(String json, JsonArray into) {
        JsonArray items = jsonArray(json);
        if (items == null) {
            return "The attached items are no JSON list";
        }
        for (JsonElement item : items) {
            if (!item.isJsonObject()) {
                return "An attached item is no object";
            }
            JsonObject biz = item.getAsJsonObject();
            String bizType = string(biz, "bizType");
            String bizId = string(biz, "bizId");
            if (!"goods".equals(bizType) || bizId.isEmpty() || "null".equals(bizId)) {
                return "Unknown attached item";
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("bizType", bizType);
            stored.addProperty("bizId", bizId);
            stored.addProperty("bizTitle", string(biz, "bizTitle"));
            stored.addProperty("bizImg", string(biz, "bizImg"));
            stored.addProperty("bizDesc", string(biz, "bizDesc"));
            if (biz.has("bizExtra") && biz.get("bizExtra").isJsonObject()) {
                stored.add("bizExtra", biz.get("bizExtra"));
            }
            for (JsonObject goods : server.goods.goods()) {
                if (bizId.equals(string(goods, "itemId"))) {
                    stored.addProperty("bizTitle", string(goods, "goodsName"));
                    if (goods.has("img") && goods.get("img").isJsonArray() && goods.getAsJsonArray("img").size() > 0) {
                        stored.addProperty("bizImg", goods.getAsJsonArray("img").get(0).getAsString());
                    }
                    if (goods.has("salePrice") && goods.get("salePrice").isJsonPrimitive()
                            && goods.has("couponValue") && goods.get("couponValue").isJsonPrimitive()) {
                        JsonObject extra = new JsonObject();
                        extra.add("salePrice", goods.get("salePrice"));
                        extra.add("couponValue", goods.get("couponValue"));
                        stored.add("bizExtra", extra);
                    }
                    break;
                }
            }
            stored.addProperty("type", "class");
            stored.addProperty("action", GOODS_DETAIL_CLASS);
            stored.addProperty("args", "itemId=" + bizId);
            into.add(stored);
        }
        return null;
    }

    private JsonObject postJson(Post post, StubServer.Call call) {
        JsonObject json = new JsonObject();
        synchronized (post) {
            json.addProperty("postId", post.postId);
            json.addProperty("circleId", post.circleId);
            json.addProperty("appPackage", post.appPackage);
            json.addProperty("postTitle", post.postTitle);
            json.add("postContent", post.postContent.deepCopy());
            json.add("bizInfo", post.bizInfo.deepCopy());
            json.addProperty("type", post.type);
            json.addProperty("action", post.action);
            json.addProperty("args", post.args);
            json.addProperty("createUserId", post.createUserId);
            json.addProperty("createUserName", userName(post.createUserId, post.createUserName));
            json.addProperty("createUserAvatar", userAvatar(post.createUserId, post.createUserAvatar));
            json.addProperty("createAt", time(post.createAt, call));
            json.addProperty("updateAt", time(post.updateAt, call));
            json.addProperty("reportAt", post.reportAt > 0 ? time(post.reportAt, call) : "");
            json.addProperty("seeQty", post.seeQty);
            json.addProperty("replyQty", post.replyQty);
            json.addProperty("upvoteQty", post.upvoteQty);
            json.addProperty("isReport", post.isReport);
            json.addProperty("state", post.state);
            json.addProperty("sort", 0);
        }
        return json;
    }

    /** post (may be null) gives the comment its postTitle. */
    private JsonObject commentJson(Comment comment, Post post, StubServer.Call call) {
        JsonObject json = new JsonObject();
        synchronized (comment) {
            json.addProperty("commentId", comment.commentId);
            json.addProperty("postId", comment.postId);
            json.addProperty("parentId", comment.parentId);
            json.add("commentContent", comment.commentContent.deepCopy());
            json.addProperty("createUserId", comment.createUserId);
            json.addProperty("createUserName", userName(comment.createUserId, comment.createUserName));
            json.addProperty("createUserAvatar", userAvatar(comment.createUserId, comment.createUserAvatar));
            json.addProperty("createAt", time(comment.createAt, call));
            json.addProperty("updateAt", time(comment.updateAt, call));
            json.addProperty("reportAt", comment.reportAt > 0 ? time(comment.reportAt, call) : "");
            json.addProperty("upvoteQty", comment.upvoteQty);
            json.addProperty("isReport", comment.isReport);
            json.addProperty("state", comment.state);
        }
        if (post != null) {
            json.addProperty("postTitle", post.postTitle);
        }
        return json;
    }

    /** The author's current nick name, or the one kept with the entry. */
    private String userName(String userId, String kept) {
        UserAccountApi.User user = server.user.userById(userId);
        return user != null ? user.nickName : kept;
    }

    private String userAvatar(String userId, String kept) {
        UserAccountApi.User user = server.user.userById(userId);
        return user != null ? user.avatar : kept;
    }

    private Post findPost(String postId) {
        synchronized (posts) {
            for (Post post : posts) {
                if (("" + post.postId).equals(postId)) {
                    return post;
                }
            }
        }
        return null;
    }

    private Comment findComment(String commentId) {
        synchronized (comments) {
            for (Comment comment : comments) {
                if (("" + comment.commentId).equals(commentId)) {
                    return comment;
                }
            }
        }
        return null;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy;
        synchronized (list) {
            copy = new ArrayList<>(list);
        }
        Collections.reverse(copy);
        return copy;
    }

    /** The request's count, else the app's "count" cookie, else 20. */
    private static int count(StubServer.Call call) {
        int count = call.intParam("count", 0);
        if (count <= 0) {
            try {
                count = Integer.parseInt(call.cookie("count").trim());
            } catch (Exception e) {
                count = 20;
            }
        }
        return count > 0 ? count : 20;
    }

    /** A missing, empty, "null" or non-numeric circle id is the app's own circle, 0. */
    private static int circleIdOf(String circleId) {
        try {
            return Integer.parseInt(circleId.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The app sends a missing string as "null". */
    private static String blankToEmpty(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The JSON array a param holds ([] for none), or null when it holds something else. */
    private static JsonArray jsonArray(String json) {
        try {
            JsonElement element = json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json);
            return element.isJsonArray() ? element.getAsJsonArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject contentEntry(String dataType, String dataContent) {
        JsonObject entry = new JsonObject();
        entry.addProperty("dataType", dataType);
        entry.addProperty("dataContent", dataContent);
        return entry;
    }

    /** The time at the request's "utc" offset (hours), else the server's zone. */
    private static String time(long millis, StubServer.Call call) {
        ZoneId zone = ZoneId.systemDefault();
        String utc = call.param("utc");
        if (utc != null) {
            try {
                zone = ZoneOffset.ofTotalSeconds((int) Math.round(Double.parseDouble(utc.trim()) * 3600));
            } catch (Exception e) {
                // keeps the server's zone
            }
        }
        return TIME_FORMAT.format(Instant.ofEpochMilli(millis).atZone(zone));
    }

    private static JsonObject withMessage(JsonObject answer, String message) {
        answer.addProperty("message", message);
        return answer;
    }
}
