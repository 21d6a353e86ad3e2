/*
 * Sets the account's payment password after phone verification. The send-code link checks the
 * phone, requests a code and, on success, disables itself and starts TimeThread, which counts time
 * down once a second and posts messages to handler, which updates the link label on the UI thread.
 * Submit checks phone, code and password, posts them, and on success records in app.info that a
 * payment password exists, saves it and closes the screen. Both requests share the networkTask
 * field, so a tap while either is running is ignored. The fields flag and time are shared between
 * TimeThread and the UI thread.
 */
package com.oblania.businesshandgo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * 设置支付密码
 */
public class SetPaymentPasswordActivity extends BaseActivity {

    private TopBar topBar;  // 标题栏
    private NetworkTask networkTask;
    private CustomProgressDialog progressDialog = null;  //进度条

    private EditText et_verification_code; // 手机验证码
    private EditText et_phone;             // 手机号
    private EditText et_password;          // 设置密码
    private Button submitBtn;               // 提交
    private TextView tv_send_code;          // 获取验证码

    /**
     * Message codes sent from TimeThread to handler: CUTDOWN refreshes the remaining-seconds
     * label, ENABLE restores the link.
     */
    private static final int CUTDOWN = 1;
    private static final int ENABLE = -1;
    /**
     * Seconds left in the countdown; TimeThread decrements it and handler resets it to 60 when the
     * countdown ends.
     */
    private int time = 60;                  // 时长
    /**
     * Loop condition for TimeThread. It is set true after a successful send and false once time
     * reaches zero or the screen is destroyed.
     */
    private boolean flag = false;       // 计时线程开关

    private JobnewApplication app;

    @Override
    protected int initLayout() {
        return R.layout.set_payment_password;
    }

    @Override
    protected void initViews() {
        // The application object holds the session info whose token builds both request URLs and
        // whose payment-password flag is updated on success.
        app = (JobnewApplication) ctx.getApplicationContext();
        topBar = (TopBar) findViewById(R.id.pay_pws_tbr);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_pws);
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    /**
     * Nothing is loaded when the screen opens; all work starts from user taps.
     */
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
        tv_send_code.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both the send-code link and the submit button, dispatching on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send_code:
                    checkPhoneCode();
                    break;
                case R.id.btn_submit:
                    checkData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *  验证手机号
     */
    private void checkPhoneCode(){
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() < 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            getCendCode(phone);
        }
    }

    /**
     * 验证输入的信息
     */
    private void checkData() {
        // 手机号码
        String phone = et_phone.getText().toString().trim();
        // Submit repeats the phone checks because it can be pressed without ever requesting a
        // code.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() < 11) {
            Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 验证码
        String codeText = et_verification_code.getText().toString().trim();
        if (TextUtils.isEmpty(codeText)) {
            Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
            return;
        }

        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        } else if (password.length() < 6) {
            Toast.makeText(ctx, "密码小于6位!", Toast.LENGTH_SHORT).show();
            return;
        }
        addPayPassword(phone,codeText,password);
    }

    /**
     * 账户设置支付密码
     */
    private void addPayPassword(String phone, String codeText, String password) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/addPayPassword/" + app.info.getToken())
                    .appendBody("phone",phone)
                    .appendBody("verificationCode",codeText)
                    .appendBody("password",password);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("设置支付的密码==================="+result);
                    Response rs1 =  Response.parse(result);
                    if (ErrorChecker.success(act, rs1, true)) {
                        UIUtils.toast(ctx,rs1.codeTxt,3000);
                        // The flag is set in memory and then persisted through saveData before the
                        // screen closes.
                        app.info.setPayPassword(true);
                        app.saveData(app.info);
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

    /**
     * 获取验证码
     */
    private void getCendCode(String phone) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            System.out.println("phone==" + phone);
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/sendBindPhoneCode/" + app.info.getToken())
                    .appendBody("phone",phone);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("设置支付密码发送验证码==================="+result);
                    Response rs1 =  Response.parse(result);
                    if (ErrorChecker.success(act, rs1, true)) {
                        // Disabling the link stops repeat sends while the countdown runs; handler
                        // re-enables it on ENABLE.
                        tv_send_code.setEnabled(false);
                        // flag must be true before the thread starts, because the loop checks it
                        // first and would exit at once otherwise.
                        flag = true;
                        new TimeThread().start();// 开启线程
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

    /**
     * 计时线程
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            System.out.println("线程进入----");
            // Each pass sleeps one second and then decrements: from 60 the first label shows 59,
            // and when time reaches 0 ENABLE is sent and flag cleared, so the link stays disabled
            // about 60 seconds.
            while (flag) {
                try {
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
        // 界面关闭时结束计时线程
        flag = false;
        super.onDestroy();
    }

    /**
     * Built while the activity is constructed on the main thread, so it handles messages on that
     * thread's looper and changes the label there rather than on TimeThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE:
                    tv_send_code.setText("获取验证码");
                    tv_send_code.setEnabled(true);
                    // Resetting here lets the next successful send count down from 60 again.
                    time = 60;
                    tv_send_code.setClickable(true);
                    break;
                case CUTDOWN:
                    // Shows the value of time when the message is handled, which TimeThread has
                    // already decremented.
                    tv_send_code.setText("重新发送" + time + "秒");
                    break;
                default:
                    break;
            }
        }
    };
}
