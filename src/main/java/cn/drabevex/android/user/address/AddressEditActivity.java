/*
 * Form that adds or edits one address, either of type 1 (a postal address with receiver, phone and
 * area) or of any other type (only a title and an account text). onCreate reads an Address as JSON
 * from the "address" extra, or else the "addressType" extra, then fills in and shows only the rows
 * that type uses, and adds a delete action when editing. The area picker's answer comes back
 * through onActivityResult into province, city and district. onConfirmClick validates the input
 * and calls add or update in AddressApi, and every outcome, errors included, ends in handleResult.
 */
package cn.drabevex.android.user.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.common.text.TextValidator;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressEditActivity extends EasyActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText titleInput;
    private EditText receiverInput;
    private EditText phoneInput;
    /**
     * Shows the area joined with spaces; its text is also what the area-required check reads.
     */
    private TextView chooseAreaText;
    private TextView addressTitleText;
    private EditText addressDetailInput;
    /**
     * These three rows are hidden for any type other than 1, leaving only the title and the detail
     * input.
     */
    private View receiverLayout;
    private View phoneLayout;
    private View chooseAreaLayout;

    /**
     * Set only when the intent carries a non-empty "address" JSON extra; non-null means edit mode,
     * and the id it holds decides update versus add.
     */
    private Address address;
    /**
     * 1 means a postal address, any other value the account form; taken from address when editing,
     * else from the intent with default 1.
     */
    private int addressType;
    /**
     * The chosen area as the picker (or the edited address) gives it; the text shown joins them.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    /**
     * Shared end point for add, update and delete, on success and on failure. Code 0 shows the
     * server message, returns RESULT_OK so the list reloads, and closes the form; any other code
     * shows the message too, and the form stays open for another try.
     */
    public void handleResult(BaseResult result) {
        // A request can finish after the screen has closed, and then dialogs and finish are left
        // alone.
        if(ActivityUtils.isActivityDestroyed(this)) {
            return;
        }

        // Closes the submitting or deleting dialog opened before the request, whatever the
        // outcome.
        LoadingDialogFragment.dismiss(this);

        // Example: a successful save with code 0 toasts, sets RESULT_OK and finishes; an error
        // turned into code -1 logs and toasts only.
        if(result.code == 0) {
            ToastUtils.showToastText(AddressEditActivity.this, "" + result.message);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            LogUtils.error("" + result.message);
            ToastUtils.showToastText(AddressEditActivity.this, "" + result.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same request code is passed when the area picker is started. The three parts are
        // kept as they come for onConfirmClick, and shown joined with single spaces.
        if(requestCode == 20022 && resultCode == Activity.RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            chooseAreaText.setText(province + " " + city + " " + district);
        }
    }

    public void onChooseAreaClick(View view) {
        UmengHelper.onEventWithTag(this, "ADDRESS_EDIT", "ADDRESS_EDIT_CHOOSE_AREA");
        // The picker is opened by class name with no parameters; 20022 must match the check in
        // onActivityResult, or the chosen area is dropped.
        EasyTypeAction.executeWithRequestCode(this, "", "class", "cn.drabevex.android.choosearea.ChooseAreaActivity", "", 20022);
    }

    @Override
    public void onClick(View view) {
        // Returns early when ClickUtils.isFastClick reports a quick repeat tap, so one burst of
        // taps starts at most one action.
        if(ClickUtils.isFastClick()) {
            return;
        }
        // Only the confirm button and the area row are routed here; the delete action in the title
        // bar has its own listener.
        if(view.getId() == R.id.address_edit_confirm) {
            onConfirmClick(view);
        } else if(view.getId() == R.id.address_edit_choose_area) {
            onChooseAreaClick(view);
        }
    }

    public void onConfirmClick(View view) {
        UmengHelper.onEventWithTag(this, "ADDRESS_EDIT", "ADDRESS_EDIT_CONFIRM");

        // All inputs are read up front; type 1 sends title, receiver, phone, area and detail,
        // while other types use only title and detail.
        final String addressTitle = titleInput.getText().toString();
        final String receiverName = receiverInput.getText().toString();
        final String phoneNumber = phoneInput.getText().toString();
        final String chooseArea = chooseAreaText.getText().toString();
        final String addressDetail = addressDetailInput.getText().toString();

        // Checks run in screen order and stop at the first failure, which gets the error mark and
        // focus. The phone format is tested only after every field is filled. Example: receiver
        // filled, phone empty and detail empty marks only the phone.
        if(addressType == 1) {
            if(TextUtils.isEmpty(receiverName)) {
                receiverInput.setError(getString(R.string.address_edit_tips_input_recevier));
                receiverInput.requestFocus();
            } else if(TextUtils.isEmpty(phoneNumber)) {
                phoneInput.setError(getString(R.string.address_edit_tips_input_phone));
                phoneInput.requestFocus();
            } else if(TextUtils.isEmpty(chooseArea)) {
                chooseAreaText.setError(getString(R.string.address_edit_tips_input_choose_area));
                chooseAreaText.requestFocus();
            } else if(TextUtils.isEmpty(addressDetail)) {
                addressDetailInput.setError(getString(R.string.address_edit_address_detail_hint));
                addressDetailInput.requestFocus();
            } else if(!TextValidator.isValidPhone(phoneNumber)) {
                phoneInput.setError(getString(R.string.address_edit_tips_input_phone_match));
                phoneInput.requestFocus();
            } else {
                // The parts kept in onActivityResult or onCreate, not split from the shown text,
                // so names holding a space and an empty district stay in place.
                final String[] area = new String[] {province, city, district};

                // Shown before the request is sent; handleResult dismisses it on success and on
                // error.
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
                // An address with no id is sent as new even in edit mode; only a non-empty id
                // makes this an update.
                if(address == null || TextUtils.isEmpty(address.getAddressId())) {
                    AddressApi.addAddress(AddressEditActivity.this, addressType, addressTitle, receiverName, phoneNumber, area[0], area[1], area[2], addressDetail)
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    handleResult(result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    // Any error from the request becomes code -1 with the
                                    // throwable's message, so handleResult toasts it and keeps the
                                    // form open.
                                    handleResult(new BaseResult(-1, throwable.getMessage()));
                                }
                            });
                } else {
                    AddressApi.updateAddress(this, address.getAddressId(), addressTitle, receiverName, phoneNumber, area[0], area[1], area[2], addressDetail)
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    handleResult(result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    handleResult(new BaseResult(-1, throwable.getMessage()));
                                }
                            });
                }
            }
        } else {
            // Other types need only the detail text, and a missing one gets a toast rather than an
            // error mark on the input.
            if(TextUtils.isEmpty(addressDetail)) {
                ToastUtils.showToast(this, R.string.address_edit_address_detail_virual_hint);
            } else {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
                if(address == null || TextUtils.isEmpty(address.getAddressId())) {
                    // Receiver, phone and area go as empty strings; whatever the hidden inputs or
                    // the area fields hold is not sent.
                    AddressApi.addAddress(this, addressType, addressTitle, "", "", "", "", "", addressDetail)
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    handleResult(result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    handleResult(new BaseResult(-1, throwable.getMessage()));
                                }
                            });
                } else {
                    // Same as the add call but keyed by the existing id and without addressType,
                    // so the type cannot change on edit.
                    AddressApi.updateAddress(this, address.getAddressId(), addressTitle, "", "", "", "", "", addressDetail)
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    handleResult(result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    handleResult(new BaseResult(-1, throwable.getMessage()));
                                }
                            });
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The address arrives as JSON text; an absent or empty extra leaves address null and the
        // screen in add mode.
        final String addressString = getIntent().getStringExtra("address");
        if(!TextUtils.isEmpty(addressString)) {
            address = GsonHelper.fromJson2(addressString, Address.class);
        }

        // The layout must be set before any of the view lookups below.
        setContentView(R.layout.address_edit_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleInput = ViewBinder.findView(this, R.id.address_edit_title);
        receiverInput = ViewBinder.findView(this, R.id.address_edit_receiver);
        phoneInput = ViewBinder.findView(this, R.id.address_edit_phone);
        chooseAreaText = ViewBinder.findView(this, R.id.address_edit_choose_area);
        addressTitleText = ViewBinder.findView(this, R.id.address_edit_address_title);
        addressDetailInput = ViewBinder.findView(this, R.id.address_edit_address_detail);

        receiverLayout = ViewBinder.findView(this, R.id.address_edit_receiver_layout);
        phoneLayout = ViewBinder.findView(this, R.id.address_edit_phone_layout);
        chooseAreaLayout = ViewBinder.findView(this, R.id.address_edit_choose_area_layout);

        ViewBinder.setOnClickListener(this, R.id.address_edit_choose_area, this);
        ViewBinder.setOnClickListener(this, R.id.address_edit_confirm, this);

        if(address != null) {
            // When editing, the type comes from the address and the intent's addressType is not
            // read.
            addressType = address.getAddressType();
            titleBar.setTitle(R.string.address_edit_update_title);
            // A null name or phone shows as the text "null", since each is joined to an empty
            // string.
            receiverInput.setText("" + address.getName());
            phoneInput.setText("" + address.getPhone());
            // Kept so that saving without reopening the picker sends the stored area unchanged.
            province = address.getProvince();
            city = address.getCity();
            district = address.getDistrict();
            chooseAreaText.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict());
            addressDetailInput.setText("" + address.getAddress());

            // An empty title falls back to the type's default label, the same labels the list rows
            // use.
            if(addressType == 1) {
                titleInput.setText(TextUtils.isEmpty(address.getTitle()) ? "实物地址" : ("" + address.getTitle()));
            } else {
                titleInput.setText(TextUtils.isEmpty(address.getTitle()) ? "虚拟账号" : ("" + address.getTitle()));
            }

            // Delete exists only in edit mode, uses the loaded address's id, asks for no
            // confirmation, and reports through handleResult like a save.
            titleBar.addRightAction(new TitleBar.Action(R.string.button_delete) {
                @Override
                public void performAction(View v) {
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_deleting).showIn(AddressEditActivity.this);
                    AddressApi.deleteAddress(AddressEditActivity.this, address.getAddressId())
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    handleResult(result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    handleResult(new BaseResult(-1, throwable.getMessage()));
                                }
                            });
                }
            });
        } else {
            // Add mode: the type defaults to 1 when the intent gives none; the list screen's add
            // actions pass addressType=1 or addressType=2.
            addressType = IntentExtras.getInt(getIntent(), "addressType", 1);
            titleBar.setTitle(R.string.address_edit_add_title);
            if(addressType == 1) {
                titleInput.setText("实物地址");
            } else {
                titleInput.setText("虚拟账号");
            }
        }

        // Runs after both branches so labels, hint and visible rows follow the final type; any
        // value other than 1 gets the account layout.
        if(addressType == 1) {
            addressTitleText.setText(R.string.address_edit_address_detail);
            addressDetailInput.setHint(R.string.address_edit_address_detail_hint);

            receiverLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            chooseAreaLayout.setVisibility(View.VISIBLE);
        } else {
            addressTitleText.setText(R.string.address_edit_address_detail_virual);
            addressDetailInput.setHint(R.string.address_edit_address_detail_virual_hint);

            receiverLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            chooseAreaLayout.setVisibility(View.GONE);
        }

        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
    }
}
