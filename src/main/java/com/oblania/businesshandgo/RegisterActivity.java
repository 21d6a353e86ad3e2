/*
 * Registers a seller account from a phone number, an SMS verification code and a password. Taps on
 * the send-code label, the submit button and the agreement link all go through one click listener.
 * The first two validate the form and then post to the server, and the third opens
 * ExplainActivity. Both requests share the networkTask field, so only one can run at a time. A
 * successful code request starts TimeThread, which counts down from 60 through the main-thread
 * handler, and setEvent relies on the views that initViews looks up.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity {
    private TopBar topBar;
    private CustomProgressDialog progressDialog = null;
    /**
     * Holds the request in flight. While it is non-null, both getCendCode and sendRegister refuse
     * to start another, and each request's onTaskDone sets it back to null.
     */
    private NetworkTask networkTask;
    private EditText et_phone, et_verification_code, et_pws,et_confirm_password;
    private TextView tv_send_code,selleruseragreement;
    private Button btn_submit;
    private JobnewApplication app;
    private CheckBox radioButton1;
    /**
     * Message codes for handler: ENABLE restores the send-code label and CUTDOWN shows the seconds
     * left.
     */
    private static final int ENABLE = -1;
    private static final int CUTDOWN = 1;
    /**
     * Seconds left in the resend countdown; TimeThread decrements it and the ENABLE message resets
     * it to 60.
     */
    private int time = 60;
    /**
     * Keeps TimeThread looping. It is set true when a code is sent and false when the countdown
     * reaches zero or the screen is destroyed.
     */
    private boolean flag = false;

    @Override
    protected int initLayout() {
        return R.layout.register;
    }

    @Override
    protected void initViews() {
        app= (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.register_tbr);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        radioButton1 = (CheckBox) findViewById(R.id.radioButton1);
        et_pws = (EditText) findViewById(R.id.et_pws);
        selleruseragreement = (TextView) findViewById(R.id.selleruseragreement);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_confirm_password= (EditText) findViewById(R.id.et_confirm_password);
        // Created once per activity instance, and both request listeners show and dismiss this
        // same dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        // These three views must already have been found by initViews, or these calls fail on
        // null.
        tv_send_code.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
        selleruseragreement.setOnClickListener(clickListener);
    }

    /**
     * Built as a field, so it binds to the looper of the thread constructing the activity, the
     * main thread, and TimeThread's messages update the label there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE:
                    tv_send_code.setText("获取验证码");
                    tv_send_code.setEnabled(true);
                    // Resetting here lets the next successful code request count a full 60 seconds
                    // again.
                    time = 60;
                    tv_send_code.setClickable(true);
                    break;
                case CUTDOWN:
                    // For example, one second after the code is sent, time is 59 and the label
                    // shows the resend text with 59.
                    tv_send_code.setText("重新发送" + time + "秒");
                    break;
            }
        }
    };

    /**
     * One listener serves all three clickable views and dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send_code:
                    checkData();
                    break;
                case R.id.btn_submit:
                    checkRgisterData();
                    break;
                case R.id.selleruseragreement:
                    //服务协议
                    Intent	intent = new Intent(ctx,ExplainActivity.class);
                    // ExplainActivity receives a title and a type key through these extras.
                    intent.putExtra("title", "首逛软件服务协议");
                    intent.putExtra("type", "selleruseragreement");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 验证手机号码
     */
    private void checkData() {
        String phone = et_phone.getText().toString().trim();
        // 检查手机号码是否为空
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
        } else if (phone.length() < 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
        } else {
            getCendCode(phone);
        }

    }

    /**
     * 验证注册信息
     */
    private void checkRgisterData() {
        // Checks run in this order: phone, code, password, confirmation, agreement box. The first
        // failure shows a toast and nothing is sent.
        String phone = et_phone.getText().toString().trim();
        // 检查手机号码是否为空
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
        } else if (phone.length() < 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
        } else {
            String codeText = et_verification_code.getText().toString()
                    .trim();
            if (TextUtils.isEmpty(codeText)) {
                Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
            } else {
                String password = et_pws.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(ctx, "请输入密码!",
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    // Length is counted after trim, so leading and trailing spaces do not count
                    // toward the six.
                    Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
                } else {
                	String confirmed_pws=et_confirm_password.getText().toString().trim();
                	if (TextUtils.isEmpty(confirmed_pws)) {
                        Toast.makeText(ctx, "请输入确认密码!",
                                Toast.LENGTH_SHORT).show();
                    }else if(!confirmed_pws.equals(password)){
                    	 Toast.makeText(ctx, "确认密码不一致！", Toast.LENGTH_SHORT).show();
                    }else if(!radioButton1.isChecked()){
                    	 Toast.makeText(ctx, "请确认是否同意服务协议！", Toast.LENGTH_SHORT).show();
                    }
                	else {
                        sendRegister(phone,codeText,password);
                    }
                }
            }
        }

    }
    //执行注册
    private void sendRegister(final String phone, String codeText, String password) {
        // With no network only a toast appears, and if a request is already running the tap is
        // ignored without any feedback.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {

            // The phone, the code and the password go as body fields of one POST.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/sellerAppUserRegister")
                    .appendBody("username", phone)
                    .appendBody("verificationCode",codeText)
                    .appendBody("password",password);
            networkTask
                    .doPost2(new NetworkTaskListener() {

                        @Override
                        public void onTaskSuccess(NetworkTask task,
                                                  String result) {
                           System.out.println("注册==================="+result);
                            UIUtils.toast(ctx,"注册返回结果"+result,3000);
                            Response rs1 = Response.parse(result);
                            if (ErrorChecker.success(act, rs1, true)) {
                                UIUtils.toast(ctx, "注册成功!", 3000);
                                Intent	intent = new Intent();
                                // The phone is returned with RESULT_OK so that an activity that
                                // started this one for a result can read it.
                                intent.putExtra("phone", phone);
                                setResult(RESULT_OK,intent);
                                finish();
                             }
                        }

                        @Override
                        public void onTaskReady(NetworkTask task) {
                            // Shown only if not already visible, since both requests use the same
                            // dialog.
                            if (!progressDialog.isShowing()){
                                progressDialog.show();
                             }
                        }

                        @Override
                        public void onTaskError(NetworkTask task, String error) {
                            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTaskDone(NetworkTask task) {
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                             }
                            // Clearing the field here is what allows the next code or register
                            // request to start.
                            networkTask = null;

                        }

                        @Override
                        public void onTaskCanceled(NetworkTask task) {

                        }
                    });
        }

    }
    /**
     * 获取验证码
     */
    private void getCendCode(String phone) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {

            // The phone is URL-encoded into the path, and the body marks the request type as
            // seller.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/main/sendRegisterCode/"+Uri.encode(phone)).appendBody("type","seller");
            networkTask
                    .doPost2(new NetworkTaskListener() {

                        @Override
                        public void onTaskSuccess(NetworkTask task,
                                                  String result) {
                            System.out.println("找回密码发送验证码==================="+result);
                            Response rs1 = Response.parse(result);
                            if (ErrorChecker.success(act, rs1, false)) {
                                // A disabled label no longer delivers clicks to checkData until
                                // the ENABLE message re-enables it.
                                tv_send_code.setEnabled(false);
                                // flag must be true before the thread starts, or its loop exits
                                // at once.
                                flag = true;
                                new TimeThread().start();
                             }
                        }

                        @Override
                        public void onTaskReady(NetworkTask task) {

                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }

                        @Override
                        public void onTaskError(NetworkTask task, String error) {
                            Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTaskDone(NetworkTask task) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            networkTask = null;

                        }

                        @Override
                        public void onTaskCanceled(NetworkTask task) {

                        }
                    });
        }
    }

    /**
     * Runs the resend countdown off the main thread and reports each tick to handler, since views
     * may only be changed on the main thread.
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            System.out.println("线程进入----");
            // flag is read once per pass, so clearing it in onDestroy ends the loop after the
            // current sleep.
            while (flag) {
                try {
                    // Each pass waits one second and then decrements. After 60 passes time reaches
                    // 0, so ENABLE is posted and flag is cleared. An interrupt skips that pass's
                    // decrement, and the loop goes on while flag is true.
                    Thread.sleep(1000);
                    time--;
                    if (time > 0) {
                        handler.sendEmptyMessage(CUTDOWN);
                    } else {
                        handler.sendEmptyMessage(ENABLE);
                        flag = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 界面关闭时结束倒计时线程
        flag = false;
        super.onDestroy();
    }

}
