/*
 * Startup screen that waits two seconds and then decides where the user goes. A background thread
 * sleeps, then sends MSG_MAIN to the handler, which runs checkData on the handler's thread. On a
 * first launch the guide opens. Otherwise the saved username and password are used for an
 * automatic login. Missing credentials, no network, an error or a rejected response all lead to
 * the login screen. A successful login saves the user and opens either the shop setup screen or
 * the main screen, depending on two flags of that user.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.UserBean;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;

import java.text.DecimalFormat;

/**
 * 开机动画界面
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * Message code that the handler turns into a call to checkData; it ignores all other codes.
     */
    private static final int MSG_MAIN = 1;
    /**
     * Delay in milliseconds before checkData runs.
     */
    private static final int DELAY = 2000;
    private JobnewApplication app;
    private NetworkTask networkTask;
    /**
     * Built with the no-argument constructor while the activity is being created, so it binds to
     * the main thread's looper. checkData therefore runs there, not on the sleeping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAIN:
                    checkData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.splash;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) ctx.getApplicationContext();
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void process() {
        start();
    }

    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep happens on a separate thread, so the splash layout stays visible
                    // and responsive during the two seconds.
                    Thread.sleep(DELAY);
                    handler.sendEmptyMessage(MSG_MAIN);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep still sends the message, so startup goes on from this
                    // screen either way.
                    handler.sendEmptyMessage(MSG_MAIN);

                }
            }
        }).start();
    }

    private void checkData() {
        // A missing key counts as a first launch, because the default passed here is true.
        boolean isFirst = preferenceUitl.getBoolean("isFirst", true);
        // 首次进入显示引导页面，已保存账号则自动登录
        if (isFirst) {
            Intent intent = new Intent(ctx, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            // Auto-login needs saved info with both a non-empty username and a non-empty password.
            // Anything less goes straight to the login screen.
            if (app.info != null && !TextUtils.isEmpty(app.info.getPassword()) && !TextUtils.isEmpty(app.info.getUsername())) {
                getLogin(app.info.getUsername(), app.info.getPassword());

            } else {
                goToLogin();
            }
        }
    }

    private void goToLogin() {
        System.out.println("goToLogin==="+app.info);
        Intent intent = new Intent(ctx, LoginActivity.class);
        // Pre-fills the phone extra with the saved username when there is one, and an empty string
        // otherwise.
        if (app.info != null && !TextUtils.isEmpty(app.info.getUsername()))
            intent.putExtra("phone", app.info.getUsername());
        else
            intent.putExtra("phone", "");
        startActivity(intent);
        finish();
    }

    /**
     * @param target_size 字节数
     * @return 带单位（B、K、M、G）的格式化后字符串
     */
    private String getVersionSize(String target_size) {
        // 记录文件大小
        String fileSizeString = "";
        // 长整型值
        long fileS = Long.parseLong(target_size);
        // For example, 1536 bytes is at least 1024 but below 1048576, so it is divided by 1024 to
        // 1.5 and formatted as "1.5K"; 3221225472 gives "3.0G". Text that is not a number makes
        // Long.parseLong above throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("#.0");
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M"; // 保留小数点后一位
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Posts only the username and password. While networkTask is still set, a second call does
     * nothing.
     */
    private void getLogin(String phone, String pws) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            // Without a connection the user is still moved on to the login screen rather than left
            // on the splash.
            goToLogin();
        } else if (networkTask == null) {
            networkTask = NetworkTask.create("https://api.example:8081/app/main/sellerAppUserLogin").appendBody("username", phone)
                    .appendBody("password", pws);
            networkTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    SingleDataResponse<UserBean> rs = SingleDataResponse.parse(result, UserBean.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // The password used for this request is put on the returned user before
                        // saving, so the next startup's checkData finds it for another automatic
                        // login.
                        rs.data.setPassword(pws);
                        app.saveData(rs.data);
                        // The setup screen with mark 1 opens when isStoreOver or isJump is false;
                        // the main screen opens only when both are true. The flags are read from
                        // app.info after saveData.
                        if (!app.info.isStoreOver()) {
                            Intent intent = new Intent(ctx, SetUpShopActivity.class);
                            intent.putExtra("mark", 1);
                            startActivity(intent);
                        } else if (!app.info.isJump()){
                                Intent intent = new Intent(ctx, SetUpShopActivity.class);
                                intent.putExtra("mark", 1);
                                startActivity(intent);
                        } else {
                            Intent intent = new Intent(act, MainActivity.class);
                            startActivity(intent);
                        }
                        // The splash closes in each success branch, so back navigation does not
                        // return here.
                        SplashActivity.this.finish();
                    } else {
                        // A response that ErrorChecker rejects sends the user to the login screen.
                        goToLogin();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    // A login that cannot be made falls back to the login screen as well.
                    goToLogin();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    // Clearing the field lets a later getLogin call start a new request.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

}
