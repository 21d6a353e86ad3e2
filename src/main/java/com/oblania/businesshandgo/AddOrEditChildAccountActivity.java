/*
 * Form for setting a seller sub-account's username and password. process fetches the current
 * sub-account with the token placed in the request path and fills the name field, then onSubmit
 * checks the inputs and posts them to the save endpoint. A successful save broadcasts
 * ChildAccountActivity.ACTION_REFRESH and closes the screen. Both requests use the single
 * networkTask field, so neither can start while the other is pending.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ChildAccount;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 添加/编辑子账号信息
 */
public class AddOrEditChildAccountActivity extends BaseActivity {
    private TopBar topBar;
    /**
     * Optional caption from the launching intent's "title" extra; when it is null or empty, the
     * top bar keeps its default title.
     */
    private String title;
    private JobnewApplication app;
    private EditText et_user_name, et_pws, et_confirm_password;

    /**
     * progressDialog
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Because the field is shared, pressing submit while the first fetch is pending does nothing,
     * and no toast is shown.
     */
    private NetworkTask networkTask; // 获取子账号信息与保存子账号用到同一个task

    @Override
    protected int initLayout() {
        return R.layout.add_or_edit_child_account;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        // ===========topBar开始===============
        topBar = (TopBar) findViewById(R.id.add_or_edit_child_account_tbr);
        // ===========topBar结束===============
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_pws = (EditText) findViewById(R.id.et_pws);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        title = getIntent().getStringExtra("title");
        // progressDialog
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

    }

    @Override
    protected void setEvent() {
        // 动态设置topBar的title
        if (!TextUtils.isEmpty(title))
            topBar.setTitle(title);
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                AddOrEditChildAccountActivity.this.finish();
            }
        });

    }

    @Override
    protected void process() {
        getSubaccounts(); // 进来先获取账号名
    }

    /**
     * Checks run in order and stop at the first failure with a toast: non-empty name, non-empty
     * password, a password of at least 6 characters after trimming, non-empty confirmation, then
     * confirmation equal to password. " abc12 " trims to "abc12", 5 characters, and is refused.
     */
    public void onSubmit(View v) {
        String name = et_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(ctx, "获取子账号名为空!", Toast.LENGTH_SHORT).show();
        } else {
            String password = et_pws.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
            } else {
                if (password.length() < 6) {
                    Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
                } else {
                    String confirmed_pws = et_confirm_password.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmed_pws)) {
                        Toast.makeText(ctx, "请输入确认密码!", Toast.LENGTH_SHORT).show();
                    } else if (!confirmed_pws.equals(password)) {
                        Toast.makeText(ctx, "确认密码不一致！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached only when every check passes, with both values already trimmed.
                        subaccountsSave(name, password);
                    }
                }
            }
        }
    }

    /**
     * 保存子账号
     * 
     */
    private void subaccountsSave(String name, String pws) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            if (networkTask == null) {
                // The token goes in the URL path, while name and password go in the POST body.
                networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/subaccountsSave/"
                        + app.info.getToken());
                networkTask.appendBody("username", name);
                networkTask.appendBody("password", pws);

                networkTask.doPost2(new NetworkTaskListener() {

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        System.out.println("保存子账号===" + result);
                        Response rs = Response.parse(result);
                        if (ErrorChecker.success(act, rs, true)) {
                            // Sent only when ErrorChecker reports success, so the account list
                            // refreshes only after a save that succeeded; the screen then closes.
                            sendBroadcast(new Intent(ChildAccountActivity.ACTION_REFRESH));// 发送刷新列表的广播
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
                    public void onTaskError(NetworkTask task, String error) {
                        // The dialog is left for onTaskDone to close.
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Releasing the shared field lets a later fetch or save start.
                        networkTask = null;
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }
                });
            }
        }
    }

    /**
     * 进来 先获取账号
     * 
     */
    private void getSubaccounts() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            if (networkTask == null) {
                networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/subaccounts/"
                        + app.info.getToken());
                // No body fields are added; the token in the path is the only parameter.
                networkTask.doPost2(new NetworkTaskListener() {

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        System.out.println("获取子账号名称===" + result);
                        SingleDataResponse<ChildAccount> rs = SingleDataResponse.parse(result, ChildAccount.class);
                        if (ErrorChecker.success(act, rs, true)) {
                            // An empty username leaves the name field as it is, and onSubmit
                            // refuses an empty name.
                            if (!TextUtils.isEmpty(rs.data.getUsername())) { // data是个对象
                                et_user_name.setText(rs.data.getUsername());
                            }
                        }
                    }

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onTaskError(NetworkTask task, String error) {
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        networkTask = null;
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }
                });
            }
        }
    }
}
