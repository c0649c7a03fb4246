/*
 * Stand-in for the app backend's VIP order and payment paths (not served by any registry), part of
 * StubServer: the VIP goods (seeded from vip_goods.json beside this file), VIP orders of the
 * signed-in user (known by the "token" cookie, see UserAccountApi), the WeChat unified order, the
 * red money and red bean payments and the pay state check. It is a billing stand-in: an order
 * stays unpaid; red money and red beans (the user's balances in UserAccountApi) pay only what they
 * hold; the WeChat unified order only hands out the fields of the app's PayReq and never pays.
 * Only a test marks an order paid (markPaid). A paid order grants its VIP level to the user's
 * data in UserAccountApi, from where the app reads it on its next login.
 * Orders live in memory while the server runs.
 *
 * For tests:
 *   markPaid(orderId)      marks an unpaid order paid (as the WeChat notification would) and
 *                          grants its VIP; false when there is no such unpaid order
 *   orderById(orderId)     one order, or null
 *   ordersOf(userId)       the orders of a user, oldest first
 *   goods                  the VIP goods
 *   balances               server.user.userById(id).redMoney (yuan) and .redBean (1 yuan = 100)
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayApi {
    /** The app's PayActivity counts down 15 minutes; an order expires after that. */
    public static final long ORDER_VALID_MILLIS = 15 * 60 * 1000L;
    public static final String ORDER_PREFIX = "VIP";

    /** One VIP order. payState: 0 unpaid, 1 paid. */
    public static class Order {
        public String orderPrefix = ORDER_PREFIX;
        public String orderId;
        public String userId;
        public String goodsId;
        public int goodsNum;
        public String subject = "";
        public String body = "";
        /** the price in yuan with two decimals, e.g. "6.00" */
        public String payPrice;
        /** the type asked for when the order was made, then the type that paid it */
        public String payType = "";
        public String memo = "";
        public int vipType;
        public int vipDays;
        public String prepayId = "";
        public int payState;
        public long createAt;
        public long expireAt;
        public long payAt;

        long priceCents() {
            return new BigDecimal(payPrice).movePointRight(2).longValueExact();
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private int nextOrder = 1;

    /** The VIP goods as seeded, with their grant (vipType, vipDays = 0 for ever). */
    public final List<JsonObject> goods = new ArrayList<>();
    /** orderId → order */
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The stand-in's WeChat app id, merchant id and merchant key (for the PayReq sign). */
    public volatile String wxAppId = "wx0000000000000000";
    public volatile String wxMchId = "1900000000";
    private final String wxMchKey;

    PayApi(StubServer server) {
        this.server = server;
        for (JsonElement item : server.readData("vip_goods.json").getAsJsonArray()) {
            goods.add(item.getAsJsonObject());
        }
        // The merchant key is made anew on each start and is known only to this server, so only
        // this server can check the sign. A real merchant key is one that WeChat also holds.
        wxMchKey = randomHex(16);
        // Checkout offers WeChat pay, red money and red beans; Alipay pays nothing in the app
        server.common.config.putIfAbsent("pay_type_alipay_enable", "0");
        server.common.config.putIfAbsent("pay_type_wxpay_enable", "1");
        server.common.config.putIfAbsent("pay_type_redmoney_enable", "1");
        server.common.config.putIfAbsent("pay_type_redbean_enable", "1");
        server.route("/api/user/vipUserGoodsList", this::goodsList)
                .route("/api/user/vipUserOrderAdd", this::orderAdd)
                .route("/api/user/vipUserOrderList", this::orderList)
                .route("/api/pay/wxPayUnifiedOrder", this::wxPayUnifiedOrder)
                .route("/api/assets/moneyPay", this::moneyPay)
                .route("/api/assets/beanPay", this::beanPay)
                .route("/api/pay/payStateCheck", this::payStateCheck);
    }

    // ---------------------------------------------------------------- for tests

    /** Marks an unpaid order paid by WeChat and grants its VIP; false when none is waiting. */
    public boolean markPaid(String orderId) {
        synchronized (server.user) {
            Order order = orderById(orderId);
            if (order == null || order.payState != 0) {
                return false;
            }
            paid(order, "WXPAY");
            return true;
        }
    }

    public Order orderById(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    /** The orders of userId, oldest first. */
    public List<Order> ordersOf(String userId) {
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders.values()) {
                if (order.userId.equals(userId)) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- goods and orders

    private Object goodsList(StubServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : goods) {
            JsonObject shown = item.deepCopy();
            shown.remove("vipType");
            shown.remove("vipDays");
            list.add(shown);
        }
        return StubServer.ok(list);
    }

    private JsonObject goodsById(String goodsId) {
        for (JsonObject item : goods) {
            if (item.get("goodsId").getAsString().equals(goodsId)) {
                return item;
            }
        }
        return null;
    }

    /** payGoodsId, payGoodsNum (1 to 99), payType, memo: an unpaid order of the signed-in user. */
    private Object orderAdd(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        JsonObject item = goodsById(call.param("payGoodsId", ""));
        if (item == null) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "No such VIP plan");
        }
        int num = call.intParam("payGoodsNum", 0);
        if (num < 1 || num > 99) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Invalid quantity");
        }
        Order order = new Order();
        order.userId = user.userId;
        order.goodsId = item.get("goodsId").getAsString();
        order.goodsNum = num;
        order.subject = item.get("goodsName").getAsString();
        order.body = num > 1 ? " x " + num : "";
        order.payPrice = BigDecimal.valueOf(item.get("salePrice").getAsDouble()).multiply(BigDecimal.valueOf(num))
                .setScale(2, RoundingMode.HALF_UP).toPlainString();
        order.payType = call.param("payType", "").toUpperCase(Locale.US);
        order.memo = call.param("memo", "");
        order.vipType = item.get("vipType").getAsInt();
        order.vipDays = item.get("vipDays").getAsInt();
        order.createAt = System.currentTimeMillis();
        order.expireAt = order.createAt + ORDER_VALID_MILLIS;
        synchronized (orders) {
            order.orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(order.createAt))
                    + String.format(Locale.US, "%04d", nextOrder++ % 10000);
            orders.put(order.orderId, order);
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderPrefix", order.orderPrefix);
        data.addProperty("orderId", order.orderId);
        data.addProperty("subject", order.subject);
        data.addProperty("body", order.body);
        data.addProperty("payPrice", order.payPrice);
        JsonObject answer = StubServer.ok(data);
        answer.addProperty("message", "Order created");
        return answer;
    }

    /** The signed-in user's orders, newest first, by count/page. */
    private Object orderList(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        List<JsonObject> list = new ArrayList<>();
        for (Order order : ordersOf(user.userId)) {
            list.add(0, orderJson(order));
        }
        return StubServer.page(list, call.intParam("count", 20), call.intParam("page", 1), null);
    }

    private static JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("orderPrefix", order.orderPrefix);
        json.addProperty("orderId", order.orderId);
        json.addProperty("subject", order.subject);
        json.addProperty("body", order.body);
        json.addProperty("payPrice", order.payPrice);
        json.addProperty("payType", order.payType);
        json.addProperty("payState", order.payState);
        json.addProperty("createAt", time(order.createAt));
        json.addProperty("payAt", order.payAt > 0 ? time(order.payAt) : "");
        return json;
    }

    // ---------------------------------------------------------------- payments

    /**
     * The caller's unpaid order named by orderPrefix/orderId at the price it holds, or why not;
     * refused[0] gets the answer when there is none.
     */
    private Order payableOrder(StubServer.Call call, UserAccountApi.User user, Object[] refused) {
        Order order = orderById(call.param("orderId", ""));
        if (order == null || !order.userId.equals(user.userId)
                || !order.orderPrefix.equals(call.param("orderPrefix", ""))) {
            refused[0] = StubServer.fail(StubServer.CODE_PARAM_ERROR, "No such order");
            return null;
        }
        if (order.payState != 0) {
            refused[0] = StubServer.fail(StubServer.CODE_FAILED, "The order is already paid");
            return null;
        }
        if (System.currentTimeMillis() >= order.expireAt) {
            refused[0] = StubServer.fail(StubServer.CODE_FAILED, "The order has expired");
            return null;
        }
        long given;
        try {
            given = new BigDecimal(call.param("payPrice", "").trim()).movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
        } catch (Exception e) {
            given = -1;
        }
        if (given != order.priceCents()) {
            refused[0] = StubServer.fail(StubServer.CODE_PARAM_ERROR, "The price does not match the order");
            return null;
        }
        return order;
    }

    /**
     * The fields of the app's PayReq (appid, partnerid, prepayid, package, noncestr, timestamp,
     * sign) for the order. The prepay is only recorded; WeChat's notification never comes here.
     */
    private Object wxPayUnifiedOrder(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        synchronized (server.user) {
            Object[] refused = new Object[1];
            Order order = payableOrder(call, user, refused);
            if (order == null) {
                return refused[0];
            }
            if (order.prepayId.isEmpty()) {
                order.prepayId = "wx" + new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()) + randomHex(12);
            }
            order.payType = "WXPAY";
            fields.put("appid", wxAppId);
            fields.put("partnerid", wxMchId);
            fields.put("prepayid", order.prepayId);
        }
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", randomHex(16));
        fields.put("timestamp", "" + System.currentTimeMillis() / 1000);
        fields.put("sign", wxSign(fields));
        return StubServer.ok(fields);
    }

    /** Pays from the red money balance when it holds the price. */
    private Object moneyPay(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        synchronized (server.user) {
            Object[] refused = new Object[1];
            Order order = payableOrder(call, user, refused);
            if (order == null) {
                return refused[0];
            }
            long balance = BigDecimal.valueOf(user.redMoney).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue();
            if (balance < order.priceCents()) {
                return StubServer.fail(StubServer.CODE_FAILED, "Not enough red money");
            }
            user.redMoney = BigDecimal.valueOf(balance - order.priceCents()).movePointLeft(2).doubleValue();
            paid(order, "REDMONEY");
            return paidAnswer(order, user);
        }
    }

    /** Pays from the red bean balance when it holds the price (100 beans a yuan, as the app shows). */
    private Object beanPay(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        synchronized (server.user) {
            Object[] refused = new Object[1];
            Order order = payableOrder(call, user, refused);
            if (order == null) {
                return refused[0];
            }
            long beans = order.priceCents();
            if (user.redBean < beans) {
                return StubServer.fail(StubServer.CODE_FAILED, "Not enough red beans");
            }
            user.redBean -= (int) beans;
            paid(order, "REDBEAN");
            return paidAnswer(order, user);
        }
    }

    /** Code 0 only when the caller's order is paid. */
    private Object payStateCheck(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        if (user == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        Order order = orderById(call.param("orderId", ""));
        if (order == null || !order.userId.equals(user.userId)
                || !order.orderPrefix.equals(call.param("orderPrefix", ""))) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "No such order");
        }
        if (order.payState != 1) {
            return StubServer.fail(StubServer.CODE_FAILED, "The order is not paid yet");
        }
        JsonObject answer = StubServer.ok(orderJson(order));
        answer.addProperty("message", "Payment received");
        return answer;
    }

    private JsonObject paidAnswer(Order order, UserAccountApi.User user) {
        JsonObject data = orderJson(order);
        data.addProperty("redMoney", user.redMoney);
        data.addProperty("redBean", user.redBean);
        JsonObject answer = StubServer.ok(data);
        answer.addProperty("message", "Payment succeeded");
        return answer;
    }

    /** Records the payment and grants the order's VIP (call with server.user locked). */
    private void paid(Order order, String payType) {
        order.payState = 1;
        order.payType = payType;
        order.payAt = System.currentTimeMillis();
        UserAccountApi.User user = server.user.userById(order.userId);
        if (user != null) {
            grantVip(user, order.vipType, order.vipDays * order.goodsNum);
        }
    }

    /** Grants VIP of vipType to the user for days (0: for ever), as a paid order does (call with server.user locked). */
    void grantVip(UserAccountApi.User user, int vipType, int days) {
        boolean vip = user.vipType >= 20 && user.vipType < 30;
        if (days <= 0) {
            // For ever: no expiry date
            user.vipType = Math.max(vip ? user.vipType : 0, vipType);
            user.vipExpireAt = "";
        } else if (!vip || user.vipType < 21 || !user.vipExpireAt.isEmpty()) {
            // Days add to a VIP time still running, else start today
            Calendar calendar = Calendar.getInstance();
            Date running = vip ? date(user.vipExpireAt) : null;
            if (running != null && running.after(calendar.getTime())) {
                calendar.setTime(running);
            }
            calendar.add(Calendar.DAY_OF_YEAR, days);
            user.vipType = Math.max(vip ? user.vipType : 0, vipType);
            user.vipExpireAt = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        }
        user.updateAt = "" + System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- helpers

    /** WeChat's app pay sign: MD5 of the sorted "k=v" joined by "&" plus "&key=" the merchant key, upper-case. */
    private String wxSign(Map<String, String> fields) {
        String[] parts = new String[fields.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            parts[i++] = entry.getKey() + "=" + entry.getValue();
        }
        Arrays.sort(parts);
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest((String.join("&", parts) + "&key=" + wxMchKey).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
