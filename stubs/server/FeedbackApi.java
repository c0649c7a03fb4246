/*
 * Stand-in for the app backend's feedback path (not served by any registry), part of StubServer:
 * /api/feedback/feedbackAdd stores a feedback (tag, content, contact, the URLs of its images as
 * uploaded through OssApi, device token, and the user of the "token" cookie when signed in).
 * Feedback lives in memory while the server runs.
 *
 * For tests:
 *   feedbacks            every stored feedback, in the order it arrived
 *   imageBytes(url)      the bytes of an uploaded image by its URL (null when not stored)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackApi {
    /** One stored feedback, in the fields of the app's Feedback class (plus custom). */
    public static class Feedback {
        public int id;
        public int parentId;
        public String userId = "";
        public String deviceToken = "";
        public String appPackage = "";
        public String tag = "";
        public String content = "";
        public String contactInfo = "";
        public List<String> images = new ArrayList<>();
        /** where the form was opened from (the app's "custom" extra) */
        public String custom = "";
        public int state;
        public String createAt = "";
        public String updateAt = "";
    }

    private final StubServer server;
    private int nextId = 1;

    public final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());

    FeedbackApi(StubServer server) {
        this.server = server;
        server.route("/api/feedback/feedbackAdd", this::add);
    }

    /** The bytes of an image uploaded to this server, by the URL the feedback keeps. */
    public byte[] imageBytes(String url) {
        String prefix = server.getUrl() + "/oss/";
        return url != null && url.startsWith(prefix) ? server.oss.files.get(url.substring(prefix.length())) : null;
    }

    /** Params content (required), tag, contactInfo, images (JSON array of uploaded URLs), deviceToken, parentId, custom. */
    private Object add(StubServer.Call call) {
        Feedback feedback = new Feedback();
        feedback.content = call.param("content", "").trim();
        if (feedback.content.isEmpty()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Please describe the problem");
        }
        try {
            JsonElement images = JsonParser.parseString(call.param("images", "[]"));
            for (JsonElement image : images.isJsonArray() ? images.getAsJsonArray() : new JsonArray()) {
                feedback.images.add(image.getAsString());
            }
        } catch (Exception e) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "images is no list of URLs");
        }
        for (String image : feedback.images) {
            // Only files uploaded here (OssApi) are kept
            if (!server.oss.isStored(image)) {
                return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Image not uploaded: " + image);
            }
        }
        UserAccountApi.User user = server.user.userOf(call);
        feedback.userId = user != null ? user.userId : "";
        feedback.parentId = call.intParam("parentId", 0);
        feedback.deviceToken = call.param("deviceToken", "");
        feedback.appPackage = call.param("appPackage", "");
        feedback.tag = call.param("tag", "");
        feedback.contactInfo = call.param("contactInfo", "");
        feedback.custom = call.param("custom", "");
        feedback.createAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        feedback.updateAt = feedback.createAt;
        synchronized (this) {
            feedback.id = nextId++;
        }
        feedbacks.add(feedback);

        JsonObject answer = StubServer.ok(feedback);
        answer.addProperty("message", "Thank you for your feedback, we will look into it soon.");
        return answer;
    }
}
