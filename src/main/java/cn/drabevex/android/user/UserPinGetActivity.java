/*
 * Base screen for phone flows that need a PIN. onCreate binds the shared layout, fixes a
 * per-screen actKey, reads pinType and routes both buttons to onClick. The PIN button validates
 * the phone and posts a pinGet request signed with an MD5 tokenKey; on success it enables submit
 * and starts a countdown that relabels the PIN button each second. The submit button validates the
 * phone and code, then calls the subclass's submit. countdownDisposable is the single handle to
 * that countdown: it is replaced on each new request and disposed on destroy.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.encryption.Md5Utils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Pattern;

/**
 * Subclasses must implement submit. They may change pinType or the title only after calling
 * super.onCreate, because all views are bound there.
 */
public abstract class UserPinGetActivity extends EasyActivity implements View.OnClickListener {

    public static final int PIN_TYPE_1 = 1;
    public static final int PIN_TYPE_2 = 2;
    public static final int PIN_TYPE_3 = 3;
    public static final int PIN_TYPE_4 = 4;
    public static final int PIN_TYPE_5 = 5;

    /**
     * Sent as pinType in the pinGet request. It is set from the "action" extra in onCreate, with
     * PIN_TYPE_1 as the default.
     */
    protected int pinType;
    protected TitleBar titleBar;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected EditText passwordInput;
    protected TextView pinButton;
    /**
     * MD5 hex of the creation time in milliseconds. It stays fixed for the life of the activity
     * and is sent both raw and inside tokenKey.
     */
    protected String actKey;
    /**
     * Seconds left on the PIN button. The deferred source decrements it on an io thread, and the
     * main-thread consumer reads the emitted copy.
     */
    protected int countdown;
    protected Disposable countdownDisposable;
    @Override
    public void onClick(View v) {
        if (v.getId() ==R.id.user_pin_get_btn){
            // Accepts exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
            // 13812345678 passes, while 12812345678 and 1381234567 fail.
            if (!Pattern.matches("^(1[3-9][0-9])[0-9]{8}$", phoneInput.getText().toString()) ) {
                ToastUtils.showToast(this, R.string.user_pin_get_phone_hint);
                phoneInput.requestFocus();
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(this);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("pinType", "" + pinType);
            params.put("phone", "" + phoneInput.getText().toString());
            params.put("actKey", "" + actKey);
            // MD5 hex of the package name, actKey and phone, joined with no separator.
            params.put("tokenKey", "" + Md5Utils.md5Hex(getPackageName() + actKey + phoneInput.getText().toString()));
            EasyHttp.post(this).url("/api/pin/pinGet").params(params).observeToEasyBase()
                    .subscribe(new Consumer<BaseResult>() {
                        @Override
                        public void accept(BaseResult easyBase) throws Throwable {
                            // A reply that arrives after destruction is ignored, so no dialog or
                            // view is touched on a dead activity.
                            if(ActivityUtils.isActivityDestroyed(UserPinGetActivity.this)){
                                return;
                            }
                            LoadingDialogFragment.dismiss(UserPinGetActivity.this);
                            ToastUtils.showToastText(UserPinGetActivity.this, "" + easyBase.message);
                            if (easyBase.code == 0) {
                                ViewBinder.setEnabled(UserPinGetActivity.this, R.id.user_pin_get_submit, true);
                                // The PIN button stays off during the countdown and comes back when it ends
                                ViewBinder.setEnabled(UserPinGetActivity.this, R.id.user_pin_get_btn, false);
                                // Starts at 61 because each emission comes after a one-second
                                // sleep and a pre-decrement. The button shows 60, 59 and so on
                                // down to 0, and the next tick yields -1, which restores the
                                // button.
                                countdown = 60 + 1;
                                // Disposing an earlier countdown stops two loops from decrementing
                                // the same field.
                                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                                    countdownDisposable.dispose();
                                }
                                // Emit the remaining seconds once a second until disposed
                                countdownDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                                    @Override
                                    public ObservableSource<Integer> get() throws Throwable {
                                        // repeat() resubscribes through
                                        // subscribeOn(Schedulers.io()), so each sleep happens on
                                        // an io thread and not on the main thread.
                                        Thread.sleep(1000);
                                        return Observable.just(--countdown);
                                    }
                                }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Throwable {
                                        if (integer >= 0) {
                                            ViewBinder.setText(UserPinGetActivity.this, R.id.user_pin_get_btn, (integer + getString(R.string.user_pin_get_btn_second)));
                                        } else {
                                            // repeat() never completes on its own, so this dispose
                                            // is what ends the loop once the count goes negative.
                                            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                                                countdownDisposable.dispose();
                                            }
                                            ViewBinder.setText(UserPinGetActivity.this, R.id.user_pin_get_btn, R.string.user_pin_get_btn);
                                            ViewBinder.setEnabled(UserPinGetActivity.this, R.id.user_pin_get_btn, true);
                                        }
                                    }
                                });
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // Clears the waiting dialog on a network or parse failure. The PIN
                            // button and the countdown are left as they were.
                            LoadingDialogFragment.dismiss(UserPinGetActivity.this);
                            ToastUtils.showToastText(UserPinGetActivity.this, throwable.getMessage());
                        }
                    });
        }
        // Both branches test the clicked view's id. With two distinct ids, at most one branch runs
        // per click.
        if(v.getId()==R.id.user_pin_get_submit){
            if (!Pattern.matches("^(1[3-9][0-9])[0-9]{8}$", phoneInput.getText().toString()) ) {
                ToastUtils.showToast(this, R.string.user_pin_get_phone_hint);
                phoneInput.requestFocus();
                return;
            }
            // The code must be exactly six characters; an empty field fails the same way. Only a
            // passing code reaches the subclass's submit.
            if (TextUtils.isEmpty(codeInput.getText()) || codeInput.getText().length()!=6) {
                ToastUtils.showToast(this, R.string.user_pin_get_code_hint);
                codeInput.requestFocus();
            }else{
                submit();
            }

        }
    }

    public abstract void submit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actKey = Md5Utils.md5Hex("" + System.currentTimeMillis());
        // A subclass may overwrite this after super.onCreate returns, as the sign-up screen does.
        pinType = IntentExtras.getInt(getIntent(), "action", PIN_TYPE_1);
        setContentView(R.layout.user_pin_get_activity);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        phoneInput  = ViewBinder.findView(this, R.id.user_pin_get_phone);
        codeInput  = ViewBinder.findView(this, R.id.user_pin_get_code);
        passwordInput  = ViewBinder.findView(this, R.id.user_pin_get_pwd);
        pinButton  = ViewBinder.findView(this, R.id.user_pin_get_btn);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        ViewBinder.setOnClickListener(this, R.id.user_pin_get_btn, this);
        ViewBinder.setOnClickListener(this, R.id.user_pin_get_submit, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeat loop, which would otherwise go on sleeping and emitting after the
        // screen is gone.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }
}
