/*
 * Lists the signed-in user's addresses. When choose is 1, the default, a row tap returns that
 * address as JSON to the caller; otherwise a tap opens it for editing. loadData checks the network
 * and calls onRefresh, which asks AddressApi.listAddresses for the intent's addressType and hands
 * the outcome to the adapter through handleListResult. Adding opens AddressEditActivity, directly
 * for type 1 or 2 or else after a type dialog, and any edit screen closing with RESULT_OK triggers
 * a reload.
 */
package cn.drabevex.android.user.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserSession;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for every AddressEditActivity start here; onActivityResult reloads only for
     * this code.
     */
    public static final int REQUEST_CODE_EDIT = 20061;

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TitleBar titleBar;

    private AddressAdapter adapter;

    /**
     * 1, the default, is pick mode with an edit icon per row; any other value is manage mode.
     */
    private int choose;
    /**
     * Sent to the server as given; 1 or 2 also fixes the type of new addresses, and any other
     * value makes showAddDialog ask.
     */
    private int addressType;

    @Override
    public void loadData() {
        // Without a connection the error view offers a retry that runs this method again; with
        // one, the full-screen loading view shows until the first result.
        if(NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Skipped once the activity is destroyed, since the request can finish after it closes. The
     * adapter decides between items, empty and error views, and its retry calls loadData.
     */
    public void handleListResult(ListResult<Address> result) {
        if(ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        adapter.handleResult(AddressListActivity.this, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    public void showAddDialog() {
        // Only types 1 and 2 open the form directly; 0 or any other value shows a two-item dialog
        // whose indexes 0 and 1 map to those types.
        if(addressType >= 1 && addressType <= 2) {
            UmengHelper.onEventWithTag(this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_" + addressType);
            EasyTypeAction.executeWithRequestCode(this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=" + addressType, REQUEST_CODE_EDIT);
        } else {
            final String[] items = new String[] {getString(R.string.tips_address_add_dialog_type_1), getString(R.string.tips_address_add_dialog_type_2)};
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.tips_address_add_dialog_title)
                    .items(items, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            if(index == 0) {
                                UmengHelper.onEventWithTag(AddressListActivity.this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_1");
                                EasyTypeAction.executeWithRequestCode(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=1", REQUEST_CODE_EDIT);
                            } else if(index == 1) {
                                UmengHelper.onEventWithTag(AddressListActivity.this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_2");
                                EasyTypeAction.executeWithRequestCode(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=2", REQUEST_CODE_EDIT);
                            }
                        }
                    }).show(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            // Shows the pull spinner while the list reloads after a save or delete in the form.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the intent; pick mode is the default, and type 0 applies when none
        // is given.
        choose = IntentExtras.getInt(getIntent(), "choose", 1);
        addressType = IntentExtras.getInt(getIntent(), "addressType", 0);

        // Shared list layout; swipe_target is the RecyclerView inside the refresh layout.
        setContentView(R.layout.common_list_recyclerview_activity);

        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);

        if(choose == 1) {
            titleBar.setTitle(R.string.address_list_choose_title);
        } else {
            titleBar.setTitle(R.string.address_list_title);
        }
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_add) {
            @Override
            public void performAction(View v) {
                showAddDialog();
            }
        });

        adapter = new AddressAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the spinner on leaving; a request still running can deliver its result later, and
        // handleListResult checks for destruction.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // With no user no request is sent; only the pull spinner is stopped, and the loading view
        // stays as it was.
        if(UserSession.loadUser(AddressListActivity.this, false) != null) {
            AddressApi.listAddresses(this, addressType)
                    .observeToEasyList(Address.class)
                    .subscribe(new Consumer<ListResult<Address>>() {
                        @Override
                        public void accept(@NonNull ListResult<Address> result) throws Throwable {
                            handleListResult(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // An error is passed on as code -1 with null items, so the adapter
                            // gets the throwable's message and the retry listener.
                            handleListResult(new ListResult<>(-1, throwable.getMessage(), null, null));
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * An inner class, so the row listeners can read choose and call setResult and finish on this
     * activity.
     */
    class AddressAdapter extends CommonAdapter<Address> {
        public AddressAdapter(EasyActivity activity) {
            super(activity, R.layout.address_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Address address, final int position) {
            if(address != null) {
                // Type 1 shows name, phone and full address on three lines; any other type shows
                // only the account text held in the address field.
                if(address.getAddressType() == 1) {
                    holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(address.getTitle()) ? "实物地址" : ("" + address.getTitle()));
                    holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_1);
                    holder.setText(R.id.address_list_item_address_detail, "姓名：" + address.getName());
                    holder.appendText(R.id.address_list_item_address_detail, "\n手机：" + address.getPhone());
                    holder.appendText(R.id.address_list_item_address_detail, "\n地址：" + AddressFormatter.formatFullAddress(address));
                } else {
                    holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(address.getTitle()) ? "虚拟账号" : ("" + address.getTitle()));
                    holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_2);
                    holder.setText(R.id.address_list_item_address_detail, "账号：" + address.getAddress());
                }

                // The edit icon shows only in pick mode, where a row tap selects rather than
                // edits.
                holder.setVisible(R.id.address_list_item_edit, choose == 1);

                holder.setOnClickListener(R.id.address_list_item_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ClickUtils.isFastClick()){
                            return;
                        }
                        if(choose == 1) {
                            UmengHelper.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                            // The address goes as JSON under "address", the extra
                            // AddressEditActivity parses in onCreate.
                            EasyTypeAction.executeWithRequestCode(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + GsonHelper.toJson2(address), REQUEST_CODE_EDIT);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ClickUtils.isFastClick()){
                            return;
                        }
                        if(choose == 1) {
                            UmengHelper.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_CHOOSE");
                            // Returns the whole address as JSON under "address" and closes the
                            // list, skipping any reload.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("address", GsonHelper.toJson2(address)));
                            finish();
                        } else {
                            UmengHelper.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                            EasyTypeAction.executeWithRequestCode(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + GsonHelper.toJson2(address), REQUEST_CODE_EDIT);
                        }
                    }
                });
            }
        }
    }
}
