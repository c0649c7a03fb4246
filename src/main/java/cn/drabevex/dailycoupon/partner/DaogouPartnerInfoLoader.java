/*
 * Fetches the current partner record on an io thread and caches its pid, relation id, commission
 * rate and group number in shared preferences. It then passes a ValueResult to the caller's
 * consumer on the main thread. The cache is written before the result is emitted, so the consumer
 * already sees the new values. Callers see success only as code 0 with a non-null value.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.response.ValueResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DaogouPartnerInfoLoader {
    public static void load(Context context, Consumer<ValueResult<DaogouPartner>> consumer) {
        Observable.create(new ObservableOnSubscribe<ValueResult<DaogouPartner>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ValueResult<DaogouPartner>> emitter) throws Throwable {
                // The post blocks until the response arrives, which is why the work sits inside
                // Observable.create and is scheduled on Schedulers.io.
                ValueResult<DaogouPartner> partner = ((EasyHttpPost) EasyHttp.post(context).url("/api/daogouPartner/partnerInfo")).executeToEasyObject(DaogouPartner.class);
                if(partner != null && partner.code == 0 && partner.value != null) {
                    SpUtils.putString2(context, "daogou_partner_pid", partner.value.getPid());
                    SpUtils.putString2(context, "daogou_partner_relation_id", partner.value.getRelation_id());
                    // getCommissionRate decrypts here; if it throws, the error consumer below
                    // turns that into a code -1 result.
                    SpUtils.putFloat(context, "daogou_partner_commission_rate", partner.value.getCommissionRate());
                    // A null or empty group number is cached as "".
                    SpUtils.putString2(context, "daogou_partner_qq_group_number", !TextUtils.isEmpty(partner.value.getQqGrooupNumber())? partner.value.getQqGrooupNumber(): "");
                    emitter.onNext(partner);
                } else if(partner != null && partner.code == 0 && partner.value == null) {
                    // Not a partner: clear the cached partner info
                    SpUtils.putString2(context, "daogou_partner_pid", "");
                    SpUtils.putString2(context, "daogou_partner_relation_id", "");
                    SpUtils.putFloat(context, "daogou_partner_commission_rate", 0f);
                    SpUtils.putString2(context, "daogou_partner_qq_group_number", "");
                    // Code -1 makes a non-partner look like a failed load to callers, which then
                    // show zeros.
                    emitter.onNext(new ValueResult<>(-1, "", null, null));
                } else {
                    // A failed request is passed on as it came, with its non-zero code.
                    emitter.onNext(partner != null ? partner : new ValueResult<>(-1, "", null, null));
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Errors are sent to the same consumer as code -1 with the exception message, so
                // callers handle only one path.
                consumer.accept(new ValueResult<>(-1, throwable.getMessage(), null, null));
            }
        });
    }
}
