/*
 * A settings screen that binds its layout's views, fills them from account info and system config
 * held on the application object, and wires clicks that open other screens, switch push
 * notifications, clear caches or confirm logout. initViews looks up every view and the
 * application; setEvent begins by calling initData, which reads those fields, so views must be
 * bound before events are wired. One shared listener routes the settings rows by view id and
 * starts an activity only when a case built an intent. The push toggle writes its state to
 * sysConfig and passes the stored value on to the application.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.bryant.app.BaseActivity;
import com.bryant.utils.CacheUtils;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class SetUpActivity extends BaseActivity {

    private TopBar topBar;
    private ToggleButton toggleButton;
    private TextView phone, cacheSize, service_number_title, service_number;
    private RelativeLayout store_information_layout, change_password_layout,
            child_account_settings_layout,
            comments_and_suggestions_layout, clear_cache_layout, service_number_layout,
            handgo_explain_layout, my_two_dimensional_code_card_layout;
    private LinearLayout pws_child_account_layout;

    private JobnewApplication app;
    /**
     * Holds the logout confirmation dialog so the button listeners created inside rightBtnClick
     * can dismiss the same instance.
     */
    private AlertDialog myDialog = null;
    /**
     * Kept because inside the anonymous listeners this refers to the listener, while userLogOut
     * needs the activity.
     */
    private Activity act;

    @Override
    protected int initLayout() {
        return R.layout.set_up;
    }

    @Override
    protected void initViews() {
        // Saves the activity reference before any listener is created, since the logout listener
        // reads act.
        act = this;
        app = (JobnewApplication) ctx.getApplicationContext();
        topBar = (TopBar) findViewById(R.id.seting_tbr);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        phone = (TextView) findViewById(R.id.phone);
        cacheSize = (TextView) findViewById(R.id.cacheSize);
        service_number_title = (TextView) findViewById(R.id.service_number_title);
        service_number = (TextView) findViewById(R.id.service_number);
        store_information_layout = (RelativeLayout) findViewById(R.id.store_information_layout);
        change_password_layout = (RelativeLayout) findViewById(R.id.change_password_layout);
        child_account_settings_layout = (RelativeLayout) findViewById(R.id.child_account_settings_layout);
        comments_and_suggestions_layout = (RelativeLayout) findViewById(R.id.comments_and_suggestions_layout);
        handgo_explain_layout = (RelativeLayout) findViewById(R.id.handgo_explain_layout);
        clear_cache_layout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        my_two_dimensional_code_card_layout = (RelativeLayout) findViewById(R.id.my_two_dimensional_code_card_layout);
        pws_child_account_layout = (LinearLayout) findViewById(R.id.pws_child_account_layout);
        service_number_layout = (RelativeLayout) findViewById(R.id.service_number_layout);
    }

    @Override
    protected void setEvent() {
        // Runs first so the toggle, phone and cache size views show stored values before any
        // listener can change them.
        initData();
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                // The dialog is shown before its window content is replaced, so the custom layout
                // is what appears rather than the default alert content.
                myDialog = new AlertDialog.Builder(ctx).create();
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.dialog_main_info);
                Window window = myDialog.getWindow();
                // Width is two thirds of the screen width and height two thirds of that; for a
                // 1080 pixel wide screen, integer arithmetic gives 720 by 480.
                window.setLayout(UIUtils.getScreenWidth(ctx) * 2 / 3,
                        UIUtils.getScreenWidth(ctx) * 2 / 3 * 2 / 3);
                TextView tv_dialog_message = (TextView) window
                        .findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText("确定要退出当前账号?");
                window.findViewById(R.id.cancel_operation)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                window.findViewById(R.id.finished_select)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses before logging out so the dialog is not left attached
                                // to the activity that logout passes on.
                                myDialog.dismiss();
                                app.userLogOut(act);
                            }
                        });

            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });

        toggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state when the click listener runs, so
                // checked means the user just turned push on.
                if (toggleButton.isChecked()) {
                    JPushInterface.resumePush(ctx);
                    app.sysConfig.setPushNotice(true);
                    // Both branches read the value back from sysConfig rather than passing the
                    // literal, keeping the application's flag equal to what was stored.
                    app.setPushNotice(app.sysConfig.getPushNotice());
                } else {
                    JPushInterface.stopPush(ctx);
                    app.sysConfig.setPushNotice(false);
                    app.setPushNotice(app.sysConfig.getPushNotice());
                }
            }
        });

        store_information_layout.setOnClickListener(clickListener);
        change_password_layout.setOnClickListener(clickListener);
        child_account_settings_layout.setOnClickListener(clickListener);
        comments_and_suggestions_layout.setOnClickListener(clickListener);
        handgo_explain_layout.setOnClickListener(clickListener);
        clear_cache_layout.setOnClickListener(clickListener);
        my_two_dimensional_code_card_layout
                .setOnClickListener(clickListener);
        service_number_layout
                .setOnClickListener(clickListener);
    }

    @Override
    protected void process() {
    }

    /**
     * Assigned as a field initializer, so it exists before setEvent attaches it to the rows.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.store_information_layout:
                    intent = new Intent(ctx, SetUpShopActivity.class);
                    // The receiving screen reads mark; this row sends 2, while the code card row
                    // sends 3.
                    intent.putExtra("mark", 2);
                    break;
                case R.id.change_password_layout:
                    intent = new Intent(ctx, PasswordSettingsActivity.class);
                    break;
                case R.id.child_account_settings_layout:
                    intent = new Intent(ctx, ChildAccountActivity.class);
                    break;
                case R.id.comments_and_suggestions_layout:
                    intent = new Intent(ctx,
                            CommentsAndSuggestionsActivity.class);
                    break;
                case R.id.handgo_explain_layout:
                    intent = new Intent(ctx, ExplainActivity.class);
                    intent.putExtra("title", "首逛说明");
                    intent.putExtra("type", "souguangexplain");
                    break;
                case R.id.clear_cache_layout:
                    // Clears both cache stores and shows 0B directly instead of measuring again;
                    // intent stays null, so no screen opens.
                    CacheUtils.getInstance().clear();
                    FilesUtils.getInstance().cleanCaches(true, true);
                    cacheSize.setText("0B");
                    break;
                case R.id.my_two_dimensional_code_card_layout:
                    intent = new Intent(ctx, CaptureShareActivity.class);
                    intent.putExtra("mark", 3);
                    break;
                case R.id.service_number_layout:
                    // District stores open the service number details; every other store opens the
                    // binding screen instead.
                    if (app.info.isDistrictStore()) {
                        intent = new Intent(ctx, ServiceNumberDetailsActivity.class);
                    } else {
                        intent = new Intent(ctx, BindingServiceNumberActivity.class);
                    }
                    break;
            }
            // Needed because the clear cache case and any unmatched id leave intent null.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    private void initData() {
        // The child account section is hidden for accounts that are not the main one and stays
        // visible otherwise.
        if (!app.info.isMain()) {
            pws_child_account_layout.setVisibility(View.GONE);
        }
        if (app.sysConfig.getPushNotice()) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }

        // TextUtils.isEmpty treats null and empty alike, so either case shows the fallback text
        // instead of a blank.
        if (!TextUtils.isEmpty(app.info.getPhone())) {
            phone.setText(app.info.getPhone());
        } else {
            phone.setText("电话为空");
        }
        // Guards against the layout lacking the cache size view; otherwise the current cache size
        // is measured and shown in formatted form.
        if (cacheSize != null) {
            String cacheSizeStr = FilesUtils.getFormatSize(FilesUtils
                    .getInstance().cacheSize());
            cacheSize.setText(cacheSizeStr);
        }
    }
}
