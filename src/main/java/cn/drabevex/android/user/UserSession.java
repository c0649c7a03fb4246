/*
 * Holds the logged-in user in a static cache and in encrypted preferences, and derives membership
 * level, VIP checks and icon or label resources from it. saveUser writes the user, the push alias
 * and the token and userId cookies; loadUser treats a non-empty token cookie as a live session,
 * answering from the cache, then from the stored JSON, and wipes the stored user when the cookie
 * is empty. handleLoginResult turns a server reply into a LoginResult and calls saveUser or
 * clearUser to match. The pref helpers store and read values only for VIP users, and addInputId
 * keeps a ";"-separated ID history of at most 100 entries.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import cn.drabevex.android.common.ApiResultHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserSession {

    /**
     * Shared by every method here; loadUser returns it only while the token cookie is non-empty.
     */
    private static UserBase currentUser;

    public static int getUserIconRes(Context context) {
        return getUserIconRes(loadUser(context, false));
    }

    /**
     * Thresholds are tested from the highest down: level 25 gives user_type_21, level 15 gives
     * user_type_10, and level 30 or more, which getUserLevel can return from userType, also gets
     * user_type_21.
     */
    public static int getUserIconRes(UserBase user) {
        int type = getUserLevel(user);
        if (type >= 21) {
            return R.drawable.user_type_21;
        }
        if (type >= 20) {
            return R.drawable.user_type_20;
        }
        if (type >= 10) {
            return R.drawable.user_type_10;
        }
        return R.drawable.user_type_0;
    }

    public static int getUserTypeStringRes(Context context) {
        return getUserTypeStringRes(loadUser(context, false));
    }

    /**
     * Uses the same thresholds as getUserIconRes, so the label always matches the icon.
     */
    public static int getUserTypeStringRes(UserBase user) {
        int type = getUserLevel(user);
        if (type >= 21) {
            return R.string.user_type_21;
        }
        if (type >= 20) {
            return R.string.user_type_20;
        }
        if (type >= 10) {
            return R.string.user_type_10;
        }
        return R.string.user_type_0;
    }

    public static UserApi.LoginResult handleLoginResult(EasyActivity activity, JsonObject jsonObject, String type, boolean showTips) {
        if (jsonObject != null) {
            String msg = GsonHelper.getString(jsonObject, "message", "");
            int code = GsonHelper.getInt(jsonObject, "code", -1);
            // Success needs code 0 and a "data" object that Gson can parse into the configured
            // user class; saveUser then stores it only if it has a token, though success is
            // returned either way.
            if (code == 0 && GsonHelper.hasJsonObject(jsonObject, "data")) {
                UserBase user = GsonHelper.fromJsonElement(jsonObject.get("data"), getUserClass(activity));
                if (user != null) {
                    saveUser(activity, user);
                    return new UserApi.LoginResult(code, msg, type, user);
                }
            }
            // With showTips, ApiResultHandler.handleResult sees the reply first; when it returns
            // false the raw code is returned at once, skipping the -2 fallback and the clearUser
            // below.
            if (showTips && !ApiResultHandler.handleResult(activity, jsonObject)) {
                return new UserApi.LoginResult(code, msg, type, null);
            }
            if (-2 == code) {// fall back to the locally saved user
                UserBase user = loadUser(activity, false);
                // A stored user turns -2 into a code 0 result and nothing is cleared; with no
                // stored user, -2 goes on to clearUser below.
                if (user != null) {
                    return new UserApi.LoginResult(0, "", type, user);
                }
            }
            // Any other non-zero code erases the cache, the stored user and the token cookie
            // before returning.
            if (code != 0) {
                clearUser(activity);
                return new UserApi.LoginResult(code, msg, type, null);
            }
        }
        // Reached for a null reply or for code 0 without a usable user, which is reported as -1 so
        // code 0 never comes back without a user.
        return new UserApi.LoginResult(-1, "", type, null);
    }

    public static boolean isSuperVip(Context context) {
        return isSuperVip(loadUser(context, false));
    }

    /**
     * The upper bound of 30 means a user at level 30 or above is neither VIP nor super VIP, yet
     * still gets the top icon and label.
     */
    public static boolean isSuperVip(UserBase user) {
        return (getUserLevel(user) >= 21) && (getUserLevel(user) < 30);
    }

    public static boolean isVip(Context context) {
        return isVip(loadUser(context, false));
    }

    public static boolean isVip(UserBase user) {
        return (getUserLevel(user) >= 20) && (getUserLevel(user) < 30);
    }

    /**
     * userType wins when it lies in 20..29, otherwise vipType when it lies in 20..29, otherwise
     * userType is returned unchanged; null gives 0. userType 5 with vipType 21 gives 21; userType
     * 35 with vipType 0 gives 35.
     */
    public static int getUserLevel(UserBase user) {
        return user != null ? (user.getUserType() >= 20 && user.getUserType() < 30 ? user.getUserType() : (user.getVipType() >= 20 && user.getVipType() < 30 ? user.getVipType() : user.getUserType())) : 0;
    }

    /**
     * A user with no token is ignored, leaving the cache and storage as they were; the cache is
     * set before the writes, and an exception in them is only logged.
     */
    public static void saveUser(Context context, UserBase userBase) {
        if (userBase != null && !TextUtils.isEmpty(userBase.getToken())) {
            currentUser = userBase;
            try {
                SpUtils.putString2(context, "umeng_push_alias", userBase.getUserId() + "");
                SpUtils.putEncryptedString(context, "sp_cur_user", GsonHelper.toJson2(userBase));
                EasyHttpCookie.setCookie(context, AppRemoteConfig.getServerUrl(context), "token", userBase.getToken() + "");
                EasyHttpCookie.setCookie(context, AppRemoteConfig.getServerUrl(context), "userId", userBase.getUserId() + "");
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    /**
     * Writes are dropped for non-VIP users, and the getPref methods return the default for them,
     * so values saved while VIP stay stored but are not read once VIP ends.
     */
    public static void savePrefInt(Context context, String key, int value) {
        if (isVip(context)) {
            SpUtils.putInt(context, key, value);
        }
    }

    public static void savePrefString(Context context, String key, String value) {
        if (isVip(context)) {
            SpUtils.putString2(context, key, value);
        }
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        if (isVip(context)) {
            SpUtils.putBoolean(context, key, value);
        }
    }

    /**
     * Empties the cache, the push alias, the stored user and the token cookie; the userId cookie
     * set by saveUser is not reset.
     */
    public static void clearUser(Context context) {
        currentUser = null;
        SpUtils.putString2(context, "umeng_push_alias", "");
        SpUtils.putEncryptedString(context, "sp_cur_user", "");
        EasyHttpCookie.setCookie(context, AppRemoteConfig.getServerUrl(context), "token", "");
    }

    /**
     * Same as loadUser, but opens the login screen when no user is available.
     */
    public static UserBase getUser(Context context) {
        return loadUser(context, true);
    }

    public static UserBase loadUser(Context context, boolean isGotoLogin) {
        UserBase user = null;
        // The token cookie is the gate: the cache and the stored JSON are consulted only while it
        // is non-empty.
        if (!TextUtils.isEmpty(EasyHttpCookie.getCookie(AppRemoteConfig.getServerUrl(context), "token"))) {
            if (currentUser != null) {
                return currentUser;
            }
            // After a process restart the cache is empty, so the stored user is decrypted and
            // parsed, and accepted only when both token and userId are set.
            String userJson = SpUtils.getEncryptedString(context, "sp_cur_user", "");
            if (!TextUtils.isEmpty(userJson)) {
                try {
                    user = GsonHelper.fromJson2(userJson, getUserClass(context));
                    if (user != null && !TextUtils.isEmpty(user.getToken()) && !TextUtils.isEmpty(user.getUserId())) {
                        currentUser = user;
                        return user;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // An empty cookie wipes the cached and stored user too, keeping both in step with the
            // cookie.
            clearUser(context);
        }
        // Launches the login activity with request code 20051 and a login tip; null is still
        // returned, so callers must handle it.
        if (isGotoLogin) {
            EasyTypeAction.executeWithRequestCode(context, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips=" + context.getString(R.string.tips_login_first), 20051);
        }
        return null;
    }

    /**
     * The class name passes through EasyTypeAction.resolveStringResource before Class.forName, so
     * parsed users can be of a UserBase subclass; a name that cannot be found is logged and falls
     * back to UserBase.
     */
    public static Class<? extends UserBase> getUserClass(Context context) {
        try {
            return (Class<? extends UserBase>) Class.forName(EasyTypeAction.resolveStringResource(context, "cn.drabevex.android.user.UserBase"));
        } catch (ClassNotFoundException e) {
            LogUtils.error(e, e.getMessage());
            return UserBase.class;
        }
    }

    /**
     * Returns the derived level from getUserLevel, which may come from vipType, not the raw
     * userType.
     */
    public static int getUserType(Context context) {
        return getUserLevel(loadUser(context, false));
    }

    /**
     * A master ID that is empty or "0" counts as none.
     */
    public static boolean isMaster(Context context) {
        UserBase user = loadUser(context, false);
        return user != null && !TextUtils.isEmpty(user.getMasterId()) && !TextUtils.equals(user.getMasterId() + "", "0");
    }

    public static int getPrefInt(Context context, String key, int def) {
        if (isVip(context)) {
            return SpUtils.getInt(context, key, def);
        }
        return def;
    }

    public static String getPrefString(Context context, String key, String def) {
        if (isVip(context)) {
            return SpUtils.getString2(context, key, def);
        }
        return def;
    }

    public static boolean getPrefBoolean(Context context, String key, boolean def) {
        if (isVip(context)) {
            return SpUtils.getBoolean(context, key, def);
        }
        return def;
    }

    /**
     * Moves id to the end of the list: an existing copy is removed, the stored entries are cut to
     * the first 99 and id is appended, giving at most 100. With "a;b;" stored, adding "b" removes
     * ";b;" from ";a;b;" to leave "a;", then writes "a;b;".
     */
    public static void addInputId(Context context, String id) {
        String userIdList = SpUtils.getString2(context, "sp_input_id_list", "");
        // A leading ";" appears after the first save: "" splits to one empty entry, so ";id;" is
        // written; it is rotated to "id;;", whose empty tail split drops.
        if (userIdList.startsWith(";")) {
            userIdList = userIdList.substring(1) + ";";
        }
        // Whole entries only: with ";" in front every entry reads ";id;", so "1" never matches "11;"
        if ((";" + userIdList).contains(";" + id + ";")) {
            userIdList = (";" + userIdList).replace(";" + id + ";", ";").substring(1);
        }
        String[] array = userIdList.split(";");
        if (array != null && array.length > 99) {
            array = Arrays.copyOfRange(array, 0, 99);
        }
        StringBuilder sb = new StringBuilder();
        for (String id2 : array) {
            sb.append(id2).append(";");
        }
        SpUtils.putString2(context, "sp_input_id_list", sb.append(id).append(";").toString());
    }

    /**
     * Returns null, not an empty array, when no IDs are stored.
     */
    public static String[] getInputIds(Context context) {
        List<String> ids = getInputIdList(context);
        if (ids != null && ids.size() > 0) {
            String[] fileArray = new String[ids.size()];
            ids.toArray(fileArray);
            return fileArray;
        }
        return null;
    }

    /**
     * Skips empty entries that ";;" sequences leave behind after the split.
     */
    public static List<String> getInputIdList(Context context) {
        List<String> ariticleIds = new ArrayList<>();
        String userIdList = SpUtils.getString2(context, "sp_input_id_list", "");
        if (!TextUtils.isEmpty(userIdList)) {
            String[] array = userIdList.split(";");
            for (String id : array) {
                if (!TextUtils.isEmpty(id)) {
                    ariticleIds.add(id);
                }
            }
        }
        return ariticleIds;
    }

    /**
     * The web variant depends only on the remote config flag; the other login checks below also
     * need SocialShareHelper to report the platform as available.
     */
    public static boolean isQqWebLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_qq_web"), "1");
    }

    public static boolean isQqLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_qq"), "1") && SocialShareHelper.isPlatformAvailable(context, SHARE_MEDIA.QQ);
    }

    public static boolean isWeixinLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_weixin"), "1") && SocialShareHelper.isPlatformAvailable(context, SHARE_MEDIA.WEIXIN);
    }

    public static boolean isSinaLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_sina"), "1") && SocialShareHelper.isPlatformAvailable(context, SHARE_MEDIA.SINA);
    }

    public static boolean isFacebookLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_facebook"), "1") && SocialShareHelper.isPlatformAvailable(context, SHARE_MEDIA.FACEBOOK);
    }

    public static boolean isTwitterLoginEnabled(Context context) {
        return TextUtils.equals(AliMamaConfig.getConfig(context, "login_type_twitter"), "1") && SocialShareHelper.isPlatformAvailable(context, SHARE_MEDIA.TWITTER);
    }

    /**
     * An empty or "0" uid never matches, even when the stored userId is the same string.
     */
    public static boolean isCurrentUser(Context context, String uid) {
        UserBase user = loadUser(context, false);
        return !TextUtils.isEmpty(uid) && !TextUtils.equals(uid, "0") && user != null && TextUtils.equals(user.getUserId(), uid);
    }
}
