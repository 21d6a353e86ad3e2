/*
 * Shop-opening location step that either shows a shop's saved region and address read-only or lets
 * the user pick a location and submit it. If a SetUpShopBean arrives in the intent, the submit and
 * map buttons are hidden and the fields are filled from it. Otherwise, the map button opens
 * LocationActivity for a result. onActivityResult keeps the returned LocationBean and fills the
 * region and address fields from it. The submit button then checks those fields and the
 * coordinates and calls addStore, which posts everything with the session token and, on success,
 * broadcasts a refresh action and closes the screen.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.map.LocationActivity;
import com.baidu.map.LocationBean;
import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.RegionBean;
import com.oblania.bean.SetUpShopBean;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 开店流程-位置
 *
 */
public class OptionAddressActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult for the map picker; onActivityResult accepts a
     * result only when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_DATA = 1;
    private TopBar topBar;
    private CustomProgressDialog progressDialog = null;
    private EditText et_region, et_detailed_address;
    private Button btn_submit;
    private RegionBean bean;
    private JobnewApplication app;
    private NetworkTask networkTask;
    private Button map;
    /**
     * Set only from the map picker's result; stays null until the user has picked a location, and
     * addStore reads its coordinates and region.
     */
    LocationBean locationBean;
    /**
     * Non-null only when the caller passed an existing shop, which switches the screen into
     * read-only viewing.
     */
    private SetUpShopBean setUpShopBean;

    @Override
    protected int initLayout() {
        return R.layout.option_address;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.option_address_tbr);
        et_region = (EditText) findViewById(R.id.et_region);
        et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        map = (Button) findViewById(R.id.map);
        // The dialog is created once and reused by every request's ready, done and error
        // callbacks.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

        setUpShopBean = (SetUpShopBean) getIntent().getSerializableExtra("setUpShopBean");

    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {
        System.out.println("setUpShopBean======" + setUpShopBean);
        // 查看不可编辑
        if (setUpShopBean != null) {
            btn_submit.setVisibility(View.GONE);
            map.setVisibility(View.GONE);
            et_detailed_address.setEnabled(false);
            // The region is filled only when province, city and district are all non-empty, so a
            // partial region leaves the field blank instead of showing fragments.
            if (!TextUtils.isEmpty(setUpShopBean.getProvince()) && !TextUtils.isEmpty(setUpShopBean.getCity()) && !TextUtils.isEmpty(setUpShopBean.getDistrict())) {
                et_region.setText(setUpShopBean.getProvince() + setUpShopBean.getCity() + setUpShopBean.getDistrict());
            }

            if (!TextUtils.isEmpty(setUpShopBean.getAddress())) {
                et_detailed_address.setText(setUpShopBean.getAddress());
            }
        } else {
            // Listeners are attached only in edit mode, so in read-only mode the hidden buttons
            // also have no click handling.
            map.setOnClickListener(clickListener);
            btn_submit.setOnClickListener(clickListener);
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {

                finish();
            }
        });
    }

    /**
     * Sends this step of shop setup to the server: store id, a fixed step marker, longitude and
     * latitude as strings, the region parts from locationBean, and the typed address. Callers must
     * have a non-null locationBean, because its getters are called while the body is built.
     */
    private void addStore(String address) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // A request already in flight makes this a no-op, so repeated taps send one request;
            // onTaskDone clears the field to allow the next.
            if (networkTask == null) {
                networkTask = NetworkTask.create("https://api.example:8081/souguangApp/store/addStore/"
                        + app.info.getToken()).appendBody("id",
                        app.info.getStoreid()).appendBody("storeStep",
                        "three").appendBody("lng", locationBean.getLongitude() + "").appendBody("lat", locationBean.getLatitude() + "").appendBody("province",
                        locationBean.getProvince()).appendBody("city",
                        locationBean.getCity()).appendBody("district",
                        locationBean.getDistrict()).appendBody("address", address);
                networkTask.doPost2(new NetworkTaskListener() {
                    @Override
                    public void onTaskSuccess(NetworkTask task, String content) {
                        System.out.println("开店流程-输入地址===" + content);
                        Response rs = Response.parse(content);
                        // The true argument is passed through to ErrorChecker; only on a success
                        // result does the screen announce the change and finish.
                        if (ErrorChecker
                                .success(act, rs, true)) {
                            UIUtils.toast(ctx, "填写输入地址提交到后台成功!", 3000);
                            // Lets other screens listening for this action reload their data
                            // before this screen closes.
                            sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
                            finish();
                        }
                    }

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onTaskError(NetworkTask task,
                                            String errorMessage) {
                        progressDialog.dismiss();
                        Toast.makeText(ctx, errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Cleared on completion whether the request succeeded or failed, so the
                        // next submit can create a new task.
                        networkTask = null;
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {

                    }
                });
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = null;

            switch (v.getId()) {
                case R.id.btn_submit:
                    // The region field is filled only from a picked location or saved data, so an
                    // empty value means no location was chosen yet.
                    String name = et_region.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        UIUtils.toast(ctx, "请选择省市县", 3000);
                        return;
                    }
                    String address = et_detailed_address.getText().toString();
                    if (TextUtils.isEmpty(address)) {
                        UIUtils.toast(ctx, "请输入详情地址", 3000);
                        return;
                    }
                    System.out.println("点击保存地址---locationBean" + locationBean);
                    // When no location has been picked, the click ends here with no request and no
                    // message.
                    if (locationBean != null) {
                        // A coordinate of exactly 0 is treated as a failed position lookup; for
                        // example, longitude 116.4 with latitude 0 is rejected.
                        if (locationBean.getLongitude() == 0
                                || locationBean.getLatitude() == 0) {
                            UIUtils.toast(ctx, "获取经纬度失败", 3000);
                            return;
                        }
                        addStore(address);
                    }
                    return;
                case R.id.map:
                    intent = new Intent(ctx, LocationActivity.class);
                    startActivityForResult(intent, REQUEST_DATA);
                    return;
            }

            // Both cases return early, so intent is still null when this point is reached and no
            // activity starts here.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DATA
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The picker returns two extras: a readable location string for the address field
                // and a LocationBean with coordinates and region.
                String location = bundle.getString("location");
                locationBean = (LocationBean) data.getSerializableExtra("locationBean");
                System.out.println("返回的locationBean==" + locationBean);
                if (!TextUtils.isEmpty(location)) {
                    et_detailed_address.setText(location);
                }
                if (locationBean != null) {
                    // Region text is the plain concatenation of province, city and district, the
                    // same format used in read-only mode.
                    et_region.setText(locationBean.getProvince() + locationBean.getCity() + locationBean.getDistrict());
                }
                // Puts the cursor after the filled-in text so the user can keep typing the
                // detailed address.
                et_detailed_address.setSelection(et_detailed_address.getText().length());
            }
        }
    }

}
