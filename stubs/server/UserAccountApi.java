/*
 * Stand-in for the app backend's user account paths (not served by any registry), part of
 * StubServer: the SMS PIN (an SMS gateway stand-in whose messages a test reads back), phone
 * sign-up, account / token / social login, logout, profile get and update, avatar, password reset
 * and change, phone bind, inviter (master) and the social account links. Users live in memory
 * while the server runs; VIP and partner levels are plain fields of a user that a test may set.
 *
 * The app knows its user by the "token" cookie it keeps for the server URL (UserSession.saveUser);
 * a login answers the user with a new token in "data".
 *
 * For tests:
 *   pinOf(phone)             the last PIN sent to a phone (null when none), as the SMS would show it
 *   smsOutbox                every SMS sent: {phone, pinType, pin, time}
 *   pinValidMillis           how long a PIN holds (0 = every PIN sent so far has expired)
 *   userByPhone / userById / users   the stored users
 *   socialRequiresPhone      true: a new social account must bind a phone first (code 11003)
 */
package server;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class UserAccountApi {
    /** The app's codes (ApiResultHandler). */
    public static final int CODE_LOGIN_REQUIRED = 11001;
    public static final int CODE_TOKEN_EXPIRED = 11002;
    public static final int CODE_PHONE_BIND_REQUIRED = 11003;
    public static final int CODE_ACCOUNT_ERROR = 42000;

    /** The app's PIN types (UserPinGetActivity): 1 sign-up, 3 phone bind, 4 password reset. */
    public static final int PIN_SIGN_UP = 1;
    public static final int PIN_PHONE_BIND = 3;
    public static final int PIN_PWD_RESET = 4;

    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final int PIN_MAX_TRIES = 5;

    /** One account. lpwd is "1" once a login password is set. */
    public static class User {
        public String userId;
        public String phone = "";
        public String nickName = "";
        public String avatar = "";
        public int gender;
        public String signature = "";
        public String masterId = "";
        public int userType = 10;
        public int vipType;
        public String vipExpireAt = "";
        public double redMoney;
        public int redBean;
        public String updateAt = "";
        /** salted hash of the login password; null = none set */
        String pwdHash;
        /** openType → {openType, openId, unionId, accessToken, refreshToken} */
        public final Map<String, JsonObject> auths = new LinkedHashMap<>();

        public boolean hasPassword() {
            return pwdHash != null;
        }
    }

    private static class Pin {
        final String pin;
        final long sentAt;
        int wrongTries;

        Pin(String pin, long sentAt) {
            this.pin = pin;
            this.sentAt = sentAt;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** session token → userId */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "type:socialId" → userId */
    private final Map<String, String> socialIds = new ConcurrentHashMap<>();
    /** "phone:pinType" → the PIN waiting for use */
    private final Map<String, Pin> pins = new ConcurrentHashMap<>();
    public final List<JsonObject> smsOutbox = Collections.synchronizedList(new ArrayList<>());
    public volatile long pinValidMillis = 10 * 60 * 1000L;
    public volatile boolean socialRequiresPhone = false;

    UserAccountApi(StubServer server) {
        this.server = server;
        server.route("/api/pin/pinGet", this::pinGet)
                .route("/api/user/userPhoneSignUp", this::phoneSignUp)
                .route("/api/user/login", this::login)
                .route("/api/user/tokenLogin", this::tokenLogin)
                .route("/api/user/socialLogin", this::socialLogin)
                .route("/api/user/logout", this::logout)
                .route("/api/user/get", this::get)
                .route("/api/user/update", this::update)
                .route("/api/user/uploadAvatarV2", this::uploadAvatar)
                .route("/api/user/userlpwdRest", this::pwdReset)
                .route("/api/user/userlpwdUpdate", this::pwdUpdate)
                .route("/api/user/userPhoneBind", this::phoneBind)
                .route("/api/user/writeMaster", this::writeMaster)
                .route("/api/user/authAdd", this::authAdd)
                .route("/api/user/authDelete", this::authDelete)
                .route("/api/user/authList", this::authList);
    }

    // ---------------------------------------------------------------- for tests

    /** The last PIN sent to this phone, or null. */
    public String pinOf(String phone) {
        synchronized (smsOutbox) {
            for (int i = smsOutbox.size() - 1; i >= 0; i--) {
                if (smsOutbox.get(i).get("phone").getAsString().equals(phone)) {
                    return smsOutbox.get(i).get("pin").getAsString();
                }
            }
        }
        return null;
    }

    public User userById(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's "token" cookie, or null. */
    public User userOf(StubServer.Call call) {
        String token = call.cookie("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        return userById(tokens.get(token));
    }

    // ---------------------------------------------------------------- PIN

    /** Sends a 6-digit PIN by "SMS" (kept in smsOutbox) when the phone suits the PIN type. */
    private Object pinGet(StubServer.Call call) {
        String phone = call.param("phone", "");
        int pinType = call.intParam("pinType", 0);
        String actKey = call.param("actKey", "");
        if (!PHONE.matcher(phone).matches()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Invalid phone number");
        }
        // tokenKey = md5(package + actKey + phone); the package is the appPackage cookie
        String appPackage = call.cookie("appPackage");
        if (actKey.isEmpty() || appPackage == null || !md5Hex(appPackage + actKey + phone).equals(call.param("tokenKey", ""))) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Request check failed");
        }
        User owner = userByPhone(phone);
        if (pinType == PIN_SIGN_UP || pinType == PIN_PHONE_BIND) {
            if (owner != null) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "This phone is already registered");
            }
        } else if (pinType == PIN_PWD_RESET) {
            if (owner == null) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "No account uses this phone");
            }
        } else {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Unknown PIN type");
        }
        String pin = String.format(Locale.US, "%06d", random.nextInt(1000000));
        long now = System.currentTimeMillis();
        pins.put(phone + ":" + pinType, new Pin(pin, now));
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("pinType", pinType);
        sms.addProperty("pin", pin);
        sms.addProperty("time", now);
        smsOutbox.add(sms);
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "The code was sent to " + phone);
        return answer;
    }

    /** Null when the PIN is right (it is used up then), else why it is refused. */
    private String checkPin(String phone, int pinType, String pin) {
        String key = phone + ":" + pinType;
        Pin sent = pins.get(key);
        if (sent == null) {
            return "Please get a verification code first";
        }
        if (System.currentTimeMillis() - sent.sentAt >= pinValidMillis) {
            pins.remove(key);
            return "The verification code has expired";
        }
        if (!sent.pin.equals(pin)) {
            if (++sent.wrongTries >= PIN_MAX_TRIES) {
                pins.remove(key);
            }
            return "Wrong verification code";
        }
        pins.remove(key);
        return null;
    }

    // ---------------------------------------------------------------- sign-up and login

    private Object phoneSignUp(StubServer.Call call) {
        String phone = call.param("phone", "");
        String pwd = call.param("newPwd", "");
        if (!PHONE.matcher(phone).matches()) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Invalid phone number");
        }
        if (pwd.length() < 8) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The password needs at least 8 characters");
        }
        synchronized (this) {
            if (userByPhone(phone) != null) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "This phone is already registered");
            }
            String refused = checkPin(phone, PIN_SIGN_UP, call.param("pin", ""));
            if (refused != null) {
                return StubServer.fail(StubServer.CODE_FAILED, refused);
            }
            User user = newUser("User" + phone.substring(phone.length() - 4));
            user.phone = phone;
            setPassword(user, pwd);
            User master = findMaster(call.param("masterId", ""));
            if (master != null) {
                user.masterId = master.userId;
            }
            return loggedIn(user, "Signed up");
        }
    }

    /** act is the phone or the user id. */
    private Object login(StubServer.Call call) {
        String act = call.param("act", "");
        String pwd = call.param("pwd", "");
        User user = userByPhone(act);
        if (user == null) {
            user = userById(act);
        }
        if (user == null || !user.hasPassword() || !user.pwdHash.equals(hash(user, pwd))) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "Wrong account or password");
        }
        return loggedIn(user, "Signed in");
    }

    private Object tokenLogin(StubServer.Call call) {
        String token = call.cookie("token");
        if (token == null || token.isEmpty()) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        User user = userById(tokens.get(token));
        if (user == null) {
            return StubServer.fail(CODE_TOKEN_EXPIRED, "Please sign in again");
        }
        return StubServer.ok(userJson(user, token));
    }

    /**
     * A social account (type + key) logs in its linked user, or makes a new one from the profile.
     * l is the encrypted time of the request (kept within 10 minutes), b the encrypted MD5 of it.
     */
    private Object socialLogin(StubServer.Call call) {
        String type = call.param("type", "");
        String key = call.param("key", "");
        if (type.isEmpty() || key.isEmpty() || "null".equals(key)) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "No social account");
        }
        String l = EasyJinUtils.aesDecrypt(call.param("l", ""));
        String b = EasyJinUtils.aesDecrypt(call.param("b", ""));
        long time;
        try {
            time = Long.parseLong(l);
        } catch (Exception e) {
            time = 0;
        }
        if (Math.abs(System.currentTimeMillis() - time) > 10 * 60 * 1000L || b == null || !b.matches("[0-9a-f]{32}")) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Request check failed");
        }
        synchronized (this) {
            User user = userById(socialIds.get(type + ":" + key));
            if (user == null) {
                user = newUser(call.param("nickName", ""));
                if (user.nickName.isEmpty() || "null".equals(user.nickName)) {
                    user.nickName = "User" + user.userId;
                }
                String avatar = call.param("avatar", "");
                user.avatar = "null".equals(avatar) ? "" : avatar;
                user.gender = parseGender(call.param("gender", "0"));
                socialIds.put(type + ":" + key, user.userId);
            }
            link(user, type, call.param("openid", ""), call.param("unionid", ""), call.param("accessToken", ""), call.param("refreshToken", ""));
            if (socialRequiresPhone && user.phone.isEmpty()) {
                // The user (with a session) comes along, so the app can open the phone binding
                JsonObject answer = StubServer.fail(CODE_PHONE_BIND_REQUIRED, "Please bind a phone first");
                answer.add("data", userJson(user, newToken(user)));
                return answer;
            }
            return loggedIn(user, "Signed in");
        }
    }

    private Object logout(StubServer.Call call) {
        String token = call.cookie("token");
        if (token != null) {
            tokens.remove(token);
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "Signed out");
        return answer;
    }

    // ---------------------------------------------------------------- profile

    /** The public profile of uid. */
    private Object get(StubServer.Call call) {
        User user = userById(call.param("uid", ""));
        if (user == null) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "No such user");
        }
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("nickName", user.nickName);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", user.gender);
        json.addProperty("signature", user.signature);
        json.addProperty("userType", user.userType);
        return StubServer.ok(json);
    }

    /** One field given as field=value: nickName, signature or gender (1 or 2). */
    private Object update(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        synchronized (this) {
            if (call.params.containsKey("nickName")) {
                String nickName = call.param("nickName").trim();
                if (nickName.isEmpty() || nickName.length() > 20) {
                    return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The nickname needs 1 to 20 characters");
                }
                user.nickName = nickName;
            } else if (call.params.containsKey("signature")) {
                String signature = call.param("signature").trim();
                if (signature.length() > 60) {
                    return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The signature is too long");
                }
                user.signature = signature;
            } else if (call.params.containsKey("gender")) {
                int gender = parseGender(call.param("gender"));
                if (gender == 0) {
                    return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Unknown gender");
                }
                user.gender = gender;
            } else {
                return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Nothing to update");
            }
            touch(user);
        }
        return answered(user, call, "Saved");
    }

    /** avatar = the URL of a file stored by the upload path of this server. */
    private Object uploadAvatar(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        String avatar = call.param("avatar", "");
        if (!server.oss.isStored(avatar)) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The avatar file was not uploaded");
        }
        user.avatar = avatar;
        touch(user);
        return answered(user, call, "Avatar saved");
    }

    // ---------------------------------------------------------------- passwords and phone

    /** Sets a new password with a PIN sent to the account's phone, and signs the user in. */
    private Object pwdReset(StubServer.Call call) {
        String phone = call.param("phone", "");
        String pwd = call.param("newPwd", "");
        User user = userByPhone(phone);
        if (user == null) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "No account uses this phone");
        }
        if (pwd.length() < 8) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The password needs at least 8 characters");
        }
        String refused = checkPin(phone, PIN_PWD_RESET, call.param("pin", ""));
        if (refused != null) {
            return StubServer.fail(StubServer.CODE_FAILED, refused);
        }
        setPassword(user, pwd);
        // Other sessions end with the old password
        tokens.values().removeIf(user.userId::equals);
        return loggedIn(user, "Password reset");
    }

    /** Changes the password (the old one must match when one is set) or sets the first one. */
    private Object pwdUpdate(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        String pwd = call.param("newPwd", "");
        if (user.hasPassword() && !user.pwdHash.equals(hash(user, call.param("oldPwd", "")))) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "Wrong current password");
        }
        if (pwd.length() < 8) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The password needs at least 8 characters");
        }
        setPassword(user, pwd);
        return answered(user, call, "Password saved");
    }

    /** Binds a phone (PIN type 3) to the signed-in user; a user without password sets one too. */
    private Object phoneBind(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        String phone = call.param("phone", "");
        String pwd = call.param("newPwd", "");
        synchronized (this) {
            User owner = userByPhone(phone);
            if (owner != null && owner != user) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "This phone is already registered");
            }
            if (!user.hasPassword() && pwd.length() < 8) {
                return StubServer.fail(StubServer.CODE_PARAM_ERROR, "The password needs at least 8 characters");
            }
            String refused = checkPin(phone, PIN_PHONE_BIND, call.param("pin", ""));
            if (refused != null) {
                return StubServer.fail(StubServer.CODE_FAILED, refused);
            }
            user.phone = phone;
            if (!user.hasPassword()) {
                setPassword(user, pwd);
            }
            touch(user);
        }
        return answered(user, call, "Phone bound");
    }

    /** Saves the inviter (by user id or by the invite code of the Mine tab); only once. */
    private Object writeMaster(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        if (user.phone.isEmpty()) {
            JsonObject answer = StubServer.fail(CODE_PHONE_BIND_REQUIRED, "Please bind a phone first");
            answer.add("data", userJson(user, call.cookie("token")));
            return answer;
        }
        if (!user.masterId.isEmpty()) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "The inviter is already set");
        }
        User master = findMaster(call.param("masterId", ""));
        if (master == null || master == user) {
            return StubServer.fail(CODE_ACCOUNT_ERROR, "No such inviter");
        }
        user.masterId = master.userId;
        touch(user);
        return answered(user, call, "Inviter saved");
    }

    // ---------------------------------------------------------------- social links

    private Object authAdd(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        String type = call.param("openType", "");
        String openId = call.param("openId", "");
        String unionId = call.param("unionId", "");
        String key = unionId.isEmpty() || "null".equals(unionId) ? openId : unionId;
        if (type.isEmpty() || key.isEmpty() || "null".equals(key)) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "No social account");
        }
        synchronized (this) {
            String linked = socialIds.get(type + ":" + key);
            if (linked != null && !linked.equals(user.userId)) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "This account is linked to another user");
            }
            socialIds.put(type + ":" + key, user.userId);
            link(user, type, openId, unionId, call.param("accessToken", ""), call.param("refreshToken", ""));
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "Linked");
        return answer;
    }

    private Object authDelete(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        String type = call.param("openType", "");
        synchronized (this) {
            if (user.auths.remove(type) == null) {
                return StubServer.fail(CODE_ACCOUNT_ERROR, "Not linked");
            }
            socialIds.entrySet().removeIf(e -> e.getKey().startsWith(type + ":") && e.getValue().equals(user.userId));
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("message", "Unlinked");
        return answer;
    }

    private Object authList(StubServer.Call call) {
        User user = userOf(call);
        if (user == null) {
            return StubServer.fail(CODE_LOGIN_REQUIRED, "Please sign in");
        }
        JsonArray items = new JsonArray();
        synchronized (this) {
            for (JsonObject auth : user.auths.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("openType", auth.get("openType").getAsString());
                item.addProperty("accessToken", auth.get("accessToken").getAsString());
                item.addProperty("refreshToken", auth.get("refreshToken").getAsString());
                items.add(item);
            }
        }
        return StubServer.ok(items);
    }

    // ---------------------------------------------------------------- helpers

    private synchronized User newUser(String nickName) {
        User user = new User();
        user.userId = "" + nextUserId++;
        user.nickName = nickName;
        touch(user);
        users.put(user.userId, user);
        return user;
    }

    private void link(User user, String type, String openId, String unionId, String accessToken, String refreshToken) {
        JsonObject auth = new JsonObject();
        auth.addProperty("openType", type);
        auth.addProperty("openId", openId);
        auth.addProperty("unionId", unionId);
        auth.addProperty("accessToken", accessToken);
        auth.addProperty("refreshToken", refreshToken);
        user.auths.put(type, auth);
    }

    /** By user id, or by the letter code (the user id in base 26, a = 0). */
    private User findMaster(String masterId) {
        masterId = masterId.trim();
        if (masterId.isEmpty()) {
            return null;
        }
        User user = userById(masterId);
        if (user == null && masterId.matches("[a-zA-Z]{1,7}")) {
            long id = 0;
            for (char c : masterId.toLowerCase(Locale.US).toCharArray()) {
                id = id * 26 + (c - 'a');
            }
            user = userById("" + id);
        }
        return user;
    }

    private static int parseGender(String gender) {
        return "1".equals(gender) ? 1 : "2".equals(gender) ? 2 : 0;
    }

    private void setPassword(User user, String pwd) {
        user.pwdHash = hash(user, pwd);
        touch(user);
    }

    private static String hash(User user, String pwd) {
        return md5Hex("user:" + user.userId + ":" + pwd);
    }

    private static void touch(User user) {
        user.updateAt = "" + System.currentTimeMillis() / 1000;
    }

    private String newToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        tokens.put(sb.toString(), user.userId);
        return sb.toString();
    }

    /** A new session: the user with its new token. */
    private JsonObject loggedIn(User user, String message) {
        JsonObject answer = StubServer.ok(userJson(user, newToken(user)));
        answer.addProperty("message", message);
        return answer;
    }

    /** The user with the request's own token (the app saves the user from data). */
    private JsonObject answered(User user, StubServer.Call call, String message) {
        JsonObject answer = StubServer.ok(userJson(user, call.cookie("token")));
        answer.addProperty("message", message);
        return answer;
    }

    /** The user as the app's UserBase reads it. */
    public JsonObject userJson(User user, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("phone", user.phone);
        json.addProperty("nickName", user.nickName);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", user.gender);
        json.addProperty("signature", user.signature);
        json.addProperty("token", token);
        json.addProperty("lpwd", user.hasPassword() ? "1" : "0");
        json.addProperty("userType", user.userType);
        json.addProperty("masterId", user.masterId);
        json.addProperty("vipType", user.vipType);
        json.addProperty("vipExpireAt", user.vipExpireAt);
        json.addProperty("redMoney", user.redMoney);
        json.addProperty("redBean", user.redBean);
        json.addProperty("updateAt", user.updateAt);
        return json;
    }

    private static String md5Hex(String content) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
