/*
 * Sends one feedback as a single chain: the local images are uploaded first, and the form is then
 * posted on the same io thread with the URLs that came back. The caller gets exactly one
 * BaseResult on the main thread, whether the feedback was accepted, rejected by the server, or
 * failed at any step.
 */
package cn.drabevex.android.feedback;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.oss.OssUploader;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.response.BaseResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the class holds no state.
 */
public class FeedbackApi {

    /**
     * 提交反馈：先把本地图片上传到 "feedback" 目录，再把反馈连同图片地址提交。
     * The result, also for a failed upload or request (code -1), reaches the consumer on the
     * main thread. parentId is "" for a new feedback; deviceToken and custom may be null.
     */
    public static void submitFeedback(final Context context, final String parentId, final String deviceToken, final String content, ArrayList<String> images, final String contactInfo, final String tag, final String custom, final Consumer<BaseResult> consumer) {
        // A null image list is treated as empty, so a feedback without images still goes through
        // the upload step and gets posted.
        OssUploader.uploadFiles(context, "feedback", images == null ? new ArrayList<String>() : images)
                .map(new Function<List<String>, BaseResult>() {
                    @Override
                    public BaseResult apply(List<String> urls) throws Throwable {
                        // A failed upload gives "" in place of its URL: nothing is submitted then.
                        if (urls.contains("")) {
                            // Returned as a normal result rather than thrown, so the consumer
                            // shows this message instead of a generic error.
                            return new BaseResult(-1, context.getString(R.string.feedback_add_image_upload_failed));
                        }
                        ArrayMap<String, String> params = ActionParamParser.createParams(context);
                        // A null parentId, deviceToken or custom is sent as ""; content,
                        // contactInfo and tag are sent as given.
                        params.put("parentId", parentId == null ? "" : parentId);
                        params.put("deviceToken", deviceToken == null ? "" : deviceToken);
                        params.put("content", content);
                        // The uploaded URLs are sent as one JSON array string, in upload order.
                        params.put("images", GsonHelper.toJson2(urls));
                        params.put("contactInfo", contactInfo);
                        params.put("tag", tag);
                        params.put("custom", custom == null ? "" : custom);
                        // Blocks until the answer arrives, which is acceptable because subscribeOn
                        // puts this map on the io scheduler.
                        return EasyHttp.post(context).url("/api/feedback/feedbackAdd").params(params).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Concatenating with "" turns a null exception message into the text
                        // "null" rather than passing a null message on.
                        consumer.accept(new BaseResult(-1, "" + throwable.getMessage()));
                    }
                });
    }
}
