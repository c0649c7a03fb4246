/*
 * Asks the server to shorten a URL. One method builds the GET request with the long URL encoded in
 * the query, and the other runs it on an IO thread and delivers the result on the main thread. A
 * null response or an error yields code -1 with a ShortUrl whose short part is empty and whose
 * long part is the original URL.
 */
package cn.drabevex.android.shorturl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalviria.easyandroid.text.UrlCodec;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.dalviria.easyandroid.response.ValueResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ShortUrlApi {

    public static EasyHttpGet buildShortenRequest(Context context, String longUrl) {
        // The long URL is URL-encoded as UTF-8 before it is appended, so its own "&" or "?"
        // characters do not split the query.
        return EasyHttp.get(context).url("/api/common/shorten?longUrl=" + UrlCodec.encode(longUrl, "UTF-8"));
    }

    /**
     * Returns at once; the request runs on Schedulers.io() and the consumer is called on the
     * Android main thread.
     */
    public static void shortenUrl(Context context, String longUrl, Consumer<ValueResult<ShortUrl>> consumer) {
        Observable.create(new ObservableOnSubscribe<ValueResult<ShortUrl>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ValueResult<ShortUrl>> emitter) throws Throwable {
                ValueResult<ShortUrl> valueResult = buildShortenRequest(context, longUrl).executeToEasyObject(ShortUrl.class);
                if (valueResult != null) {
                    emitter.onNext(valueResult);
                } else {
                    // A null response becomes code -1 with an empty message. The caller still gets
                    // the long URL back and can use it in place of a short one.
                    emitter.onNext(new ValueResult<>(-1, "", new ShortUrl("", longUrl), null));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors take the same fallback, but carry the throwable's message, which
                        // may be null.
                        consumer.accept(new ValueResult<>(-1, throwable.getMessage(), new ShortUrl("", longUrl), null));
                    }
                });
    }
}
