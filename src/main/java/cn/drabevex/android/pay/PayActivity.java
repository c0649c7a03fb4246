/*
 * Checkout screen for one order: it reads the order fields from the launching Intent, shows the
 * enabled pay types, lets the user pick one, and calls the matching payBy method when the pay
 * button is tapped. Red money and red bean payments post straight to the server and close the
 * screen with RESULT_OK when it answers code 0. WeChat payment gets signed parameters from the
 * server and hands them to the WeChat app. The outcome later arrives as a "resp" JSON extra, and
 * handlePayResult confirms it with a server state check. loadData refreshes the user's balances
 * and then starts a one-second expiry countdown, which onDestroy stops through the Disposable
 * field.
 */
package cn.drabevex.android.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserSession;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.PackageUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Locale;

public class PayActivity extends EasyActivity implements View.OnClickListener {
    public static final int PAY_REQUEST_CODE = 20081;
    private TitleBar titleBar;
    private String orderPrefix;
    private String orderId;
    private String subject;
    private String body;
    private String payPrice;
    /**
     * Selected pay type: ALIPAY, WXPAY, REDMONEY or REDBEAN. It is null until selectPayType first
     * runs, and while it is null the pay button matches no branch and does nothing.
     */
    private String payType;
    /**
     * Seconds left before the order expires, read from the "expireAt" extra (default 900, shown as
     * minutes 15 and seconds 0) and decremented by the countdown on an io thread.
     */
    private int expireSeconds;
    /**
     * Handle for the countdown loop. It is kept so that a restart or onDestroy can stop the
     * previous loop, which otherwise repeats without end.
     */
    private Disposable countdownDisposable;

    @Override
    public void loadData() {
        // The balance labels are drawn inside the token-login callback, after the session user has
        // been refreshed. The countdown also starts only from this callback.
        UserApi.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject result) throws Throwable {
                UserSession.handleLoginResult(PayActivity.this, result, "TOKEN", false);
                // The label reads as the type name followed by "(available text ￥12.50)", with the
                // bracketed part at 80% size and the amount in the action color. The red bean
                // label below has the same layout without the ￥ sign.
                ViewBinder.setText(PayActivity.this, R.id.pay_type_redmoney_text, new SpanBuilder(getString(R.string.pay_type_redmoney)).appendSpan("(" + getString(R.string.pay_type_redmoney_available), new RelativeSizeSpan(0.8f)).appendSpans("￥" + UserSession.getUser(PayActivity.this).getRedMoney(), new RelativeSizeSpan(0.8f), new ForegroundColorSpan(ContextCompat.getColor(PayActivity.this, R.color.easy_action_color))).appendSpan(")", new RelativeSizeSpan(0.8f)));
                ViewBinder.setText(PayActivity.this, R.id.pay_type_redbean_text, new SpanBuilder(getString(R.string.pay_type_redbean)).appendSpan("(" + getString(R.string.pay_type_redbean_available), new RelativeSizeSpan(0.8f)).appendSpans(UserSession.getUser(PayActivity.this).getRedBean() + "", new RelativeSizeSpan(0.8f), new ForegroundColorSpan(ContextCompat.getColor(PayActivity.this, R.color.easy_action_color))).appendSpan(")", new RelativeSizeSpan(0.8f)));
                startExpireCountdown();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, and no tap does anything once there is no logged-in user.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (UserSession.getUser(this) == null) {
            return;
        }
        // The four pay-type rows only change the selection. Only pay_now starts a payment; it
        // dispatches on payType case-insensitively, using the order fields read in onCreate.
        if (v.getId() == R.id.pay_type_alipay) {
            selectPayType("ALIPAY");
        }
        if (v.getId() == R.id.pay_type_wxpay) {
            selectPayType("WXPAY");
        }
        if (v.getId() == R.id.pay_type_redmoney) {
            selectPayType("REDMONEY");
        }
        if (v.getId() == R.id.pay_type_redbean) {
            selectPayType("REDBEAN");
        }
        if (v.getId() == R.id.pay_now) {
            if ("ALIPAY".equalsIgnoreCase(payType)) {
                payByAlipay(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("WXPAY".equalsIgnoreCase(payType)) {
                payByWechat(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("REDMONEY".equalsIgnoreCase(payType)) {
                payByRedMoney(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("REDBEAN".equalsIgnoreCase(payType)) {
                payByRedBean(orderPrefix, orderId, subject, body, payPrice);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user, or without any one of the orderId, subject and payPrice extras, the
        // screen closes at once. orderPrefix and body are optional and default to an empty string.
        if (UserSession.getUser(this) == null) {
            finish();
            return;
        }
        if (!getIntent().hasExtra("orderId") || !getIntent().hasExtra("subject") || !getIntent().hasExtra("payPrice")) {
            finish();
            return;
        }
        orderPrefix = getIntent().hasExtra("orderPrefix") ? getIntent().getStringExtra("orderPrefix") : "";
        orderId = getIntent().hasExtra("orderId") ? getIntent().getStringExtra("orderId") : "";
        subject = getIntent().hasExtra("subject") ? getIntent().getStringExtra("subject") : "";
        body = getIntent().hasExtra("body") ? getIntent().getStringExtra("body") : "";
        payPrice = getIntent().hasExtra("payPrice") ? getIntent().getStringExtra("payPrice") : "";
        // expireAt is read as a count of seconds. A value of 0 or less hides the expiry row and
        // keeps startExpireCountdown from drawing or ticking.
        expireSeconds = IntentExtras.getInt(getIntent(), "expireAt", 900);
        // A pay result can also arrive in the launching Intent. It is handled only after the order
        // fields above are read, because the state check in handlePayResult sends them.
        if (getIntent() != null && getIntent().hasExtra("resp")) {
            handlePayResult(GsonHelper.fromJson2(getIntent().getStringExtra("resp"), JsonObject.class));
        }
        setContentView(R.layout.pay_activity);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleBar.setTitle(R.string.pay_order_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        ViewBinder.setOnClickListener(this, R.id.pay_type_alipay, this);
        ViewBinder.setOnClickListener(this, R.id.pay_type_wxpay, this);
        ViewBinder.setOnClickListener(this, R.id.pay_type_redmoney, this);
        ViewBinder.setOnClickListener(this, R.id.pay_type_redbean, this);
        ViewBinder.setOnClickListener(this, R.id.pay_now, this);
        ViewBinder.setText(this, R.id.pay_subject, subject + body);
        ViewBinder.setText(this, R.id.pay_out_trade_no, orderPrefix + orderId);
        ViewBinder.setText(this, R.id.pay_price, "￥" + payPrice);
        ViewBinder.setVisible(this, R.id.pay_expire_at_layout, expireSeconds > 0);

        // Each pay type is shown when its enable flag is "1", and an Intent extra of that name
        // takes priority over the remote config value. Types are checked in the order Alipay,
        // WeChat, red money, red bean, and each enabled one is selected in turn, so the last
        // enabled one becomes the default; e.g. with WeChat and red money enabled, REDMONEY ends
        // up checked.
        if (getIntent().hasExtra("pay_type_alipay_enable")) {
            ViewBinder.setVisible(this, R.id.pay_type_alipay, TextUtils.equals(getIntent().getStringExtra("pay_type_alipay_enable"), "1"));
            if (TextUtils.equals(getIntent().getStringExtra("pay_type_alipay_enable"), "1")) {
                selectPayType("ALIPAY");
            }
        } else {
            ViewBinder.setVisible(this, R.id.pay_type_alipay, TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_alipay_enable"), "1"));
            if (TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_alipay_enable"), "1")) {
                selectPayType("ALIPAY");
            }
        }
        if (getIntent().hasExtra("pay_type_wxpay_enable")) {
            ViewBinder.setVisible(this, R.id.pay_type_wxpay, TextUtils.equals(getIntent().getStringExtra("pay_type_wxpay_enable"), "1"));
            if (TextUtils.equals(getIntent().getStringExtra("pay_type_wxpay_enable"), "1")) {
                selectPayType("WXPAY");
            }
        } else {
            ViewBinder.setVisible(this, R.id.pay_type_wxpay, TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_wxpay_enable"), "1"));
            if (TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_wxpay_enable"), "1")) {
                selectPayType("WXPAY");
            }
        }
        if (getIntent().hasExtra("pay_type_redmoney_enable")) {
            ViewBinder.setVisible(this, R.id.pay_type_redmoney, TextUtils.equals(getIntent().getStringExtra("pay_type_redmoney_enable"), "1"));
            if (TextUtils.equals(getIntent().getStringExtra("pay_type_redmoney_enable"), "1")) {
                selectPayType("REDMONEY");
            }
        } else {
            ViewBinder.setVisible(this, R.id.pay_type_redmoney, TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_redmoney_enable"), "1"));
            if (TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_redmoney_enable"), "1")) {
                selectPayType("REDMONEY");
            }
        }
        if (getIntent().hasExtra("pay_type_redbean_enable")) {
            ViewBinder.setVisible(this, R.id.pay_type_redbean, TextUtils.equals(getIntent().getStringExtra("pay_type_redbean_enable"), "1"));
            if (TextUtils.equals(getIntent().getStringExtra("pay_type_redbean_enable"), "1")) {
                selectPayType("REDBEAN");
            }
        } else {
            ViewBinder.setVisible(this, R.id.pay_type_redbean, TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_redbean_enable"), "1"));
            if (TextUtils.equals(AliMamaConfig.getConfig(this, "pay_type_redbean_enable"), "1")) {
                selectPayType("REDBEAN");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless countdown loop so that it no longer sleeps, decrements or updates
        // views after the screen is gone.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While this screen is already running, a pay result arrives as a new Intent with a "resp"
        // JSON extra. The order fields from onCreate are still set for the state check.
        if (intent != null && intent.hasExtra("resp")) {
            handlePayResult(GsonHelper.fromJson2(intent.getStringExtra("resp"), JsonObject.class));
        }
    }

    protected void payByAlipay(String orderPrefix, String orderId, String subject, String body, String payPrice) {

    }

    protected void payByRedBean(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        // Shows a loading dialog, then posts the order fields to the bean-pay endpoint with
        // caching off. Appending "" makes each value a String, so a null field is sent as the text
        // "null". payPrice is sent as given, not as the ×100 bean count that selectPayType
        // displays.
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showIn(this);
        ArrayMap<String, String> dataParams = new ArrayMap<String, String>();
        dataParams.put("orderPrefix", orderPrefix + "");
        dataParams.put("orderId", orderId + "");
        dataParams.put("subject", subject + "");
        dataParams.put("body", body + "");
        dataParams.put("payPrice", payPrice + "");
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(this).url("/api/assets/beanPay")).params(dataParams).cacheTime(0)).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject result) throws Throwable {
                LoadingDialogFragment.dismiss(PayActivity.this);
                ToastUtils.showToastText(PayActivity.this, GsonHelper.getString(result, "message", ""));
                // The server message is toasted in every case. Only code 0 counts as success (a
                // missing code reads as -1): it returns RESULT_OK to the caller and closes the
                // screen. Any other code leaves the user on the page.
                if (GsonHelper.getInt(result, "code", -1) == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A request or parse failure dismisses the dialog and shows the exception's
                // message as a toast.
                LoadingDialogFragment.dismiss(PayActivity.this);
                ToastUtils.showToastText(PayActivity.this, throwable.getMessage());
            }
        });
    }

    protected void payByRedMoney(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        // Same flow as payByRedBean, but against the money-pay endpoint. The amount shown on
        // screen for this type is payPrice followed by the red-money unit.
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showIn(this);
        ArrayMap<String, String> dataParams = new ArrayMap<String, String>();
        dataParams.put("orderPrefix", orderPrefix + "");
        dataParams.put("orderId", orderId + "");
        dataParams.put("subject", subject + "");
        dataParams.put("body", body + "");
        dataParams.put("payPrice", payPrice + "");
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(this).url("/api/assets/moneyPay")).params(dataParams).cacheTime(0)).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject result) throws Throwable {
                LoadingDialogFragment.dismiss(PayActivity.this);
                ToastUtils.showToastText(PayActivity.this, GsonHelper.getString(result, "message", ""));
                if (GsonHelper.getInt(result, "code", -1) == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismiss(PayActivity.this);
                ToastUtils.showToastText(PayActivity.this, throwable.getMessage());
            }
        });
    }

    protected void payByWechat(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        // Stops with a toast before any dialog or request if the WeChat app (package
        // com.tencent.mm) is not installed.
        if (!PackageUtils.isPackageInstalled(this, "com.tencent.mm")) {
            ToastUtils.showToast(this, R.string.social_weixin_not_install);
            return;
        }
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showIn(this);
        ArrayMap<String, String> dataParams = new ArrayMap<String, String>();
        dataParams.put("orderPrefix", orderPrefix + "");
        dataParams.put("orderId", orderId + "");
        dataParams.put("subject", subject + "");
        dataParams.put("body", body + "");
        dataParams.put("payPrice", payPrice + "");
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(this).url("/api/pay/wxPayUnifiedOrder")).params(dataParams).cacheTime(0)).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject result) throws Throwable {
                // On code 0 the server's "data" object supplies the prepay fields under lowercase
                // keys, and these are copied one to one into a PayReq; sendReq hands the request
                // to the WeChat app. The loading dialog stays up here, and handlePayResult
                // dismisses it when the result comes back.
                if (GsonHelper.getInt(result, "code", -1) == 0) {
                    JsonObject data = GsonHelper.getJsonObject(result, "data");
                    String appId = GsonHelper.getString(data, "appid", "");
                    String nonceStr = GsonHelper.getString(data, "noncestr", "");
                    String _package = GsonHelper.getString(data, "package", "");
                    String partnerId = GsonHelper.getString(data, "partnerid", "");
                    String prepayId = GsonHelper.getString(data, "prepayid", "");
                    String timestamp = GsonHelper.getString(data, "timestamp", "");
                    String sign = GsonHelper.getString(data, "sign", "");
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(PayActivity.this, appId);
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = _package;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timestamp;
                    request.sign = sign;
                    wxapi.sendReq(request);
                } else {
                    LoadingDialogFragment.dismiss(PayActivity.this);
                    ToastUtils.showToastText(PayActivity.this, GsonHelper.getString(result, "message", ""));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A request failure only dismisses the dialog and logs the message, with no toast.
                LoadingDialogFragment.dismiss(PayActivity.this);
                LogUtils.error(throwable.getMessage());
            }
        });
    }

    protected void handlePayResult(JsonObject result) {
        // First dismisses the dialog that payByWechat left up. errCode 0 means the client reports
        // success, which is then confirmed with the server. -2 is shown as canceled. Any other
        // value, including a missing errCode (read as -999), is shown as failed.
        LoadingDialogFragment.dismiss(this);
        if (GsonHelper.getInt(result, "errCode", -999) == 0) {
            LoadingDialogFragment.newInstance().setTextId(R.string.pay_checking).showIn(this);
            ArrayMap<String, String> dataParams = new ArrayMap<String, String>();
            dataParams.put("orderPrefix", orderPrefix + "");
            dataParams.put("orderId", orderId + "");
            dataParams.put("subject", subject + "");
            dataParams.put("body", body + "");
            dataParams.put("payPrice", payPrice + "");
            // The state check always names WXPAY as the pay type, whatever payType holds.
            dataParams.put("payType", "WXPAY");
            ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(this).url("/api/pay/payStateCheck")).params(dataParams).cacheTime(0)).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
                @Override
                public void accept(BaseResult result) throws Throwable {
                    LoadingDialogFragment.dismiss(PayActivity.this);
                    // Only server code 0 counts as paid. The screen then closes after a success
                    // toast without setting a result code; any other code shows the server message
                    // and keeps the screen open.
                    if (result.code == 0) {
                        ToastUtils.showToast(PayActivity.this, R.string.pay_success);
                        finish();
                    } else {
                        ToastUtils.showToastText(PayActivity.this, result.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismiss(PayActivity.this);
                    LogUtils.error(throwable.getMessage());
                }
            });
        } else if (GsonHelper.getInt(result, "errCode", -999) == -2) {
            ToastUtils.showToast(this, R.string.pay_canceled);
        } else {
            ToastUtils.showToast(this, R.string.pay_fail);
        }
    }

    public void selectPayType(String type) {
        // Unchecks the previous type's box and checks the new one by looking up view ids by name,
        // e.g. REDBEAN maps to pay_type_redbean_check. Locale.US keeps the lowercasing the same on
        // every device locale, including Turkish.
        if (!TextUtils.isEmpty(payType)) {
            ViewBinder.setChecked(this, ResourceUtils.getViewId(this, "pay_type_" + payType.toLowerCase(Locale.US) + "_check", 0), false);
        }
        if (!TextUtils.isEmpty(type)) {
            ViewBinder.setChecked(this, ResourceUtils.getViewId(this, "pay_type_" + type.toLowerCase(Locale.US) + "_check", 0), true);
        }
        // The price label is rebuilt for each type: a ￥ amount for ALIPAY and WXPAY, and the
        // amount plus the red-money unit for REDMONEY.
        if ("ALIPAY".equals(type) || "WXPAY".equals(type)) {
            ViewBinder.setText(this, R.id.pay_price, "￥" + payPrice);
        }
        if ("REDMONEY".equals(type)) {
            ViewBinder.setText(this, R.id.pay_price, payPrice + getString(R.string.pay_type_redmoney_unit));
        }
        if ("REDBEAN".equals(type)) {
            // Red beans are shown as payPrice × 100, truncated to an int: "12.34" gives 1234 and
            // "0.125" gives 12. payPrice must be a decimal string here, because new BigDecimal
            // throws NumberFormatException for anything else.
            ViewBinder.setText(this, R.id.pay_price, new BigDecimal(payPrice.trim()).multiply(BigDecimal.valueOf(100)).intValue() + getString(R.string.pay_type_redbean_unit));
        }
        // Stored last so that the unchecking step above still sees the previous type.
        payType = type;
    }

    public void startExpireCountdown() {
        // Does nothing when expireSeconds is 0 or less. Otherwise the first frame is drawn at
        // once; e.g. 125 seconds shows minutes 2 and seconds 5, each wrapped in a font tag of the
        // action color.
        if (expireSeconds > 0) {
            // Drops the "#ff" alpha prefix so that the HTML font tag receives a six-digit #rrggbb
            // color.
            String hexColor = ColorUtils.toHexColor(ContextCompat.getColor(PayActivity.this, R.color.easy_action_color)).replace("#ff", "#");
            String expireMinutesText = "<font color='" + hexColor + "'>" + (expireSeconds / 60) + "</font>";
            String expireSecondText = "<font color='" + hexColor + "'>" + (expireSeconds % 60) + "</font>";
            ViewBinder.setText(this, R.id.pay_expire_at, HtmlUtils.fromHtml(String.format(getString(R.string.pay_order_expire_at), expireMinutesText, expireSecondText)));
            ViewBinder.setVisible(this, R.id.pay_expire_at, true);
            // Any earlier loop is disposed first, so two loops never decrement expireSeconds at
            // the same time.
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
            }
            // Counts down one second per tick on the io thread until the time runs out
            countdownDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                @Override
                public ObservableSource<Integer> get() throws Throwable {
                    // defer re-runs this supplier on every repeat, so each pass sleeps one second
                    // on the io thread, decrements the shared counter and emits the new value.
                    // repeat() resubscribes with no limit, which makes this a one-second ticker
                    // that runs until it is disposed.
                    Thread.sleep(1000);
                    expireSeconds -= 1;
                    return Observable.just(expireSeconds);
                }
            }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // Values of 0 and above redraw the label from expireSeconds, so minutes 0 and
                    // seconds 0 are still shown. The first negative value (-1, one second later)
                    // disposes the loop and leaves the last text in place.
                    if (integer >= 0) {
                        String hexColor = ColorUtils.toHexColor(ContextCompat.getColor(PayActivity.this, R.color.easy_action_color)).replace("#ff", "#");
                        String expireMinutesText = "<font color='" + hexColor + "'>" + (expireSeconds / 60) + "</font>";
                        String expireSecondText = "<font color='" + hexColor + "'>" + (expireSeconds % 60) + "</font>";
                        ViewBinder.setText(PayActivity.this, R.id.pay_expire_at, HtmlUtils.fromHtml(String.format(getString(R.string.pay_order_expire_at), expireMinutesText, expireSecondText)));
                    } else {
                        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                            countdownDisposable.dispose();
                        }
                    }
                }
            });
        }
    }
}
