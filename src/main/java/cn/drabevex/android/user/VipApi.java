/*
 * Sends VIP membership requests: listing purchasable goods, placing an order and paging through
 * past orders. Each starts from UserApi.buildCommonParams plus userPackage and marks the post with
 * encrypt(true). The first two subscribe at once, hand the JSON to the caller's Consumer and toast
 * any error message, while getVipOrderList returns the configured EasyHttpPost.
 */
package cn.drabevex.android.user;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class VipApi {

    public static void getVipGoodsList(Activity activity, Consumer<JsonObject> subscriber) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url("/api/user/vipUserGoodsList").params(params).encrypt(true)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * payType is upper-cased with Locale.US, so "wx" is sent as "WX" whatever the device language;
     * a null payType throws here before any request is made.
     */
    public static void addVipOrder(Activity activity, String goodsId, String goodsNum, String payType, String memo, Consumer<JsonObject> subscriber) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("payGoodsId", "" + (goodsId));
        params.put("payGoodsNum", "" + (goodsNum));
        params.put("payType", "" + (payType.toUpperCase(Locale.US)));
        params.put("memo", "" + (memo));
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url("/api/user/vipUserOrderAdd").params(params).encrypt(true)
                .observeToJson().subscribe(subscriber, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    public static EasyHttpPost getVipOrderList(Activity activity, int count, int page) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("count", count + "");
        // Pages below 1 are sent as "1", so page 0 or -3 both request the first page; count is
        // passed through as given.
        params.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(activity).url("/api/user/vipUserOrderList").params(params).encrypt(true);
    }
}
