/*
 * Exercises a VIP purchase that starts on UserVipInfoActivity and is paid in PayActivity, against
 * a local StubServer where user 777 is registered and also saved as the session. openCheckout
 * builds the VIP screen, waits for its three goods, taps buy and builds PayActivity from the
 * intent the screen started for a result. The resulting payController is kept so stop() can
 * destroy it and the WeChat test can send new intents to the same activity. The first test pays
 * with red money, failing on a balance of 50 and succeeding at 150. The second passes a WeChat pay
 * response through WXPayEntryActivity back to PayActivity, which finishes only once the server
 * marks the order paid.
 */
package cn.drabevex.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.wxpay.WXPayEntryActivity;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.android.user.UserVipInfoActivity;
import server.PayApi;
import server.StubServer;
import server.UserAccountApi;

/** A VIP order from the VIP screen, paid at checkout with red money or through WeChat's result. */
@RunWith(RobolectricTestRunner.class)
public class VipCheckoutFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private UserAccountApi.User user;
    private UserVipInfoActivity vip;
    private Intent checkout;
    private ActivityController<PayActivity> payController;

    @Before
    public void start() throws Exception {
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        SpUtils.putString2(app, "server_url", server.getUrl());
        // ClickUtils keeps the last tap's time across tests, while Robolectric's clock restarts.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Long.MIN_VALUE / 2 puts the last tap far in the past while keeping the current time
        // minus it inside long range; Long.MIN_VALUE itself would make that subtraction overflow.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        // as preload stores the remote config
        for (String type : new String[]{"alipay", "wxpay", "redmoney", "redbean"}) {
            String key = "pay_type_" + type + "_enable";
            // Copies each payment switch from the server's common config into preferences, e.g.
            // "pay_type_redmoney_enable", so checkout and server agree on which types are on.
            SpUtils.putString2(app, key, server.common.config.get(key));
        }
        user = new UserAccountApi.User();
        user.userId = "777";
        user.nickName = "Tester";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("tok777", user.userId);
        // The session user is parsed from the server's own JSON for 777 with token "tok777", a
        // token the server maps back to 777.
        UserSession.saveUser(app, GsonHelper.fromJson2(server.user.userJson(user, "tok777").toString(), UserBase.class));
    }

    @After
    public void stop() {
        if (payController != null) {
            // payController stays null if a test failed before openCheckout; destroying it ends
            // PayActivity before the server goes away.
            payController.destroy();
        }
        server.stop();
    }

    /**
     * Polls at most 150 times, sleeping 20 ms and idling the main looper each round, about 3
     * seconds in all; the sleeps give work off the main thread time, and idling runs what it
     * posted back. On a timeout the failure message carries the last toast.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private static void tap(Activity activity, int id) {
        // Advancing the main looper 600 ms before each click keeps back-to-back taps at least that
        // far apart on Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Buys the preselected VIP goods on the VIP screen and opens the checkout it starts. */
    private PayActivity openCheckout() throws InterruptedException {
        vip = Robolectric.buildActivity(UserVipInfoActivity.class).setup().get();
        // Three items in the first list mean the goods have loaded, and buy_now acts on the one
        // already selected.
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.user_vip_recyclerview1)).getAdapter().getItemCount() == 3);
        tap(vip, R.id.user_vip_buy_now);
        // Peeking waits without consuming the started intent, which the next line then takes.
        waitFor(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        checkout = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());
        // The controller is kept for destroy in stop() and for newIntent in the WeChat test.
        payController = Robolectric.buildActivity(PayActivity.class, checkout).setup();
        return payController.get();
    }

    @Test
    public void aVipOrderOpensCheckoutWhereRedMoneyPaysOnlyWhenTheBalanceCoversIt() throws Exception {
        user.redMoney = 50;
        PayActivity pay = openCheckout();
        // The buy tap created exactly one order for 777, and its id must match the checkout's
        // "orderId" extra.
        PayApi.Order order = server.pay.ordersOf("777").get(0);
        assertEquals(order.orderId, checkout.getStringExtra("orderId"));
        assertEquals("Super VIP forever", text(pay, R.id.pay_subject));
        assertEquals("VIP" + order.orderId, text(pay, R.id.pay_out_trade_no));
        assertEquals("9800 red beans", text(pay, R.id.pay_price));
        // The balance text arrives later; 50 is the amount set on the server user before the
        // screen opened.
        waitFor(() -> text(pay, R.id.pay_type_redmoney_text).contains("￥50.0"));

        tap(pay, R.id.pay_type_redmoney);
        // Switching to red money changes the shown price from 9800 red beans to 98.00 red money,
        // i.e. 100 beans per unit.
        assertEquals("98.00 red money", text(pay, R.id.pay_price));
        tap(pay, R.id.pay_now);
        // Balance 50 is below 98, so the order stays at payState 0, the balance stays 50 and the
        // screen stays open.
        waitFor(() -> "Not enough red money".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, order.payState);
        assertEquals(50, user.redMoney, 0.001);

        // The balance is raised on the server's user object directly; the open checkout is reused
        // without reloading.
        user.redMoney = 150;
        tap(pay, R.id.pay_now);
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(1, order.payState);
        // 150 minus the price 98 leaves 52, and payment also sets vipType to 21 on the server.
        assertEquals(52, user.redMoney, 0.001);
        assertEquals(21, user.vipType);

        // Hands the checkout's result back to the VIP screen, which then shows Super VIP with a
        // "Forever" expiry.
        shadowOf(vip).receiveResult(checkout, Activity.RESULT_OK, null);
        waitFor(() -> "Super VIP".equals(text(vip, R.id.user_vip_user_type)));
        assertTrue(text(vip, R.id.user_vip_expireat).endsWith("Forever"));
        assertTrue(UserSession.isSuperVip(app));
    }

    @Test
    public void aWechatResultIsCheckedWithTheServerUntilTheOrderIsPaid() throws Exception {
        PayActivity pay = openCheckout();
        // A PayResp with errCode 0 is a successful payment; it is packed into a bundle next to the
        // token key and sent through the SDK's MMessageActV2 to this app's wxapi entry class.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = "cn.drabevex.android.wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The SDK's send starts an activity, which Robolectric records rather than launches.
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        // the manifest's alias leads there
        fromWechat.setClassName(app, WXPayEntryActivity.class.getName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat).setup().get();
        // The entry activity finishes at once and forwards the result to PayActivity.
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), back.getComponent().getClassName());

        // First delivery while the server still has the order unpaid: PayActivity toasts, stays
        // open and vipType stays 0.
        payController.newIntent(back);
        waitFor(() -> "The order is not paid yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, user.vipType);

        // markPaid returns true for the known order id; delivering the same intent again now
        // finishes PayActivity with the success toast.
        assertTrue(server.pay.markPaid(checkout.getStringExtra("orderId")));
        payController.newIntent(back);
        waitFor(pay::isFinishing);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
    }
}
