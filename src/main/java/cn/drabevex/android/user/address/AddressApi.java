/*
 * Builds the POST requests for adding, deleting, listing and updating a user's addresses. Each
 * method fills the map from ActionParamParser.createParams with its own fields plus userPackage,
 * and takes the URL from a string resource. It then returns the built request; the activities here
 * chain observeToEasyBase or observeToEasyList onto it and subscribe.
 */
package cn.drabevex.android.user.address;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class AddressApi {
    public static EasyHttpPost addAddress(Context context, int addressType, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap map = ActionParamParser.createParams(context);
        // Every value goes in as text through "" + value, so an int becomes its digits and a null
        // String becomes the four letters "null" rather than a missing or empty entry.
        map.put("addressType", "" + addressType);
        map.put("title", "" + title);
        map.put("name", "" + name);
        map.put("phone", "" + phone);
        map.put("province", "" + province);
        map.put("city", "" + city);
        map.put("district", "" + district);
        map.put("address", "" + address);
        // userPackage comes from a string resource, so every request from one build carries the
        // same value.
        map.put("userPackage", "" + context.getString(R.string.user_package));

        return EasyHttp.post(context)
                .url(context.getString(R.string.api_address_add))
                .params(map);
    }

    public static EasyHttpPost deleteAddress(Context context, String addressId) {
        ArrayMap map = ActionParamParser.createParams(context);
        map.put("addressId", "" + addressId);
        map.put("userPackage", "" + context.getString(R.string.user_package));

        return EasyHttp.post(context)
                .url(context.getString(R.string.api_address_delete))
                .params(map);
    }

    /**
     * addressType is sent as given; AddressListActivity passes its intent value, which defaults to
     * 0.
     */
    public static EasyHttpPost listAddresses(Context context, int addressType) {
        ArrayMap map = ActionParamParser.createParams(context);
        map.put("addressType", "" + addressType);
        map.put("userPackage", "" + context.getString(R.string.user_package));

        return EasyHttp.post(context)
                .url(context.getString(R.string.api_address_list))
                .params(map);
    }

    /**
     * Unlike addAddress this sends addressId and no addressType; the edit form still passes every
     * field, with empty strings for the ones a non-postal address does not use.
     */
    public static EasyHttpPost updateAddress(Context context, String addressId, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap map = ActionParamParser.createParams(context);
        map.put("addressId", "" + addressId);
        map.put("title", "" + title);
        map.put("name", "" + name);
        map.put("phone", "" + phone);
        map.put("province", "" + province);
        map.put("city", "" + city);
        map.put("district", "" + district);
        map.put("address", "" + address);
        map.put("userPackage", "" + context.getString(R.string.user_package));

        return EasyHttp.post(context)
                .url(context.getString(R.string.api_address_update))
                .params(map);
    }
}
