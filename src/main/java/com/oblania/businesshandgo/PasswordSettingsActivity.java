/*
 * Password settings menu with entries for resetting the login password and for setting or
 * resetting the payment password. The payment entry's label and target both depend on
 * app.info.isPayPassword(): with no payment password it opens SetPaymentPasswordActivity,
 * otherwise ChangePasswordActivity with a title and mark 2. The login entry always opens
 * ChangePasswordActivity with mark 1.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.app.JobnewApplication;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 密码设置
 */
public class PasswordSettingsActivity extends BaseActivity {

    private TopBar topBar;
    private RelativeLayout login_pws_layout, payment_password_layout;
    private TextView payment_password;
    private JobnewApplication app;

    @Override
    protected int initLayout() {
        return R.layout.password_settings;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) ctx.getApplicationContext();
        topBar = (TopBar) findViewById(R.id.password_settings_tbr);
        login_pws_layout = (RelativeLayout) findViewById(R.id.login_pws_layout);
        payment_password = (TextView) findViewById(R.id.payment_password);
        payment_password_layout = (RelativeLayout) findViewById(R.id.payment_password_layout);

    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {

        // The label is chosen once here from the stored flag and is not refreshed while the screen
        // stays open.
        if (!app.info.isPayPassword()) {
            payment_password.setText("设置支付密码");
        } else {
            payment_password.setText("重置支付密码");
        }
        login_pws_layout.setOnClickListener(clickListener);
        payment_password_layout.setOnClickListener(clickListener);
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = null;

            switch (v.getId()) {

                // mark tells ChangePasswordActivity which password to reset: 1 here for the login
                // password, 2 below for the payment password.
                case R.id.login_pws_layout:

                    intent = new Intent(ctx, ChangePasswordActivity.class);
                    intent.putExtra("title", "重置登录密码");
                    intent.putExtra("mark", 1);
                    break;

                case R.id.payment_password_layout:
                    // The flag is read again at click time, so the target follows the current
                    // app.info value even if the label is stale.
                    if (!app.info.isPayPassword()) {
                        intent = new Intent(ctx, SetPaymentPasswordActivity.class);
                    } else {
                        intent = new Intent(ctx, ChangePasswordActivity.class);
                        intent.putExtra("title", "重置支付密码");
                        intent.putExtra("mark", 2);
                    }
                    break;
            }

            // Views with no matching case leave intent null, so nothing starts.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
}
