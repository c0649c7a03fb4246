/*
 * Fetches the server's preload list of key/value pairs on an IO thread and copies each pair into
 * SharedPreferences through SpUtils. While doing so, it turns a "timestamp" entry into a stored
 * clock offset. The result is then delivered to the consumer on the main thread. A null response
 * or an error reaches the consumer as a ListResult with code -1, not as an exception.
 */
package cn.drabevex.android.preload;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.android.user.UserApi;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.response.ListResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PreloadLoader {

    /**
     * Returns at once; the HTTP call runs on Schedulers.io() and the consumer is called on the
     * Android main thread.
     */
    public static void loadPreloads(Context context, Consumer<ListResult<Preload>> consumer) {
        // The start time is taken on the caller's thread when the method is called, before the
        // request is subscribed, so any delay before the IO thread runs also widens the window.
        long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<ListResult<Preload>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ListResult<Preload>> emitter) throws Throwable {

                        EasyHttpPost httpPost = EasyHttp.post(context).url("/api/common/preloadlist");
                        ListResult<Preload> listResult = httpPost.params(UserApi.buildCommonParams(context)).executeToEasyList(Preload.class);
                        if (listResult != null) {
                            // Example: a start of 1000 and an end of 1400 give 1400 + (1000 -
                            // 1400) / 2 = 1200, which is taken as the local time at which the
                            // server read its clock.
                            long endTime = System.currentTimeMillis();
                            // midpoint between request start and response
                            long time = endTime + (startTime - endTime) / 2;
                            if (listResult.items != null && listResult.items.size() > 0) {
                                for (Preload item : listResult.items) {
                                    // A value under "timestamp" that is not a number makes
                                    // Long.parseLong throw, and the error path then reports code
                                    // -1. Items earlier in the list are already stored by then.
                                    if (TextUtils.equals(item.getKey(), "timestamp")) {
                                        // The server time minus the local midpoint: EasyHttp adds
                                        // this offset to the local time of each request.
                                        SpUtils.putString2(context, "timestamp_offset", "" + (Long.parseLong(item.getValue()) - time));
                                    }
                                    // Every item, the timestamp one included, is also stored under
                                    // its own key. If a key appears twice, the later value wins.
                                    SpUtils.putString2(context, item.getKey(), item.getValue());
                                }
                            }
                            emitter.onNext(listResult);
                        } else {
                            // A null response is reported as code -1 with an empty message and no
                            // items.
                            emitter.onNext(new ListResult<>(-1, "", null, null));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors, including exceptions thrown in subscribe, reach the same
                        // consumer as code -1 with the throwable's message, which may be null.
                        consumer.accept(new ListResult<>(-1, throwable.getMessage(), null, null));
                    }
                });
    }
}
