/*
 * Drives the step-by-step shop setup screen: it fetches the store's saved progress from the
 * server, shades the five step icons and connecting arrows to match, and lets the user open the
 * page for a step. Progress arrives as a step key, "one" through "five" and then "over", and is
 * held in setUpShopBean, which gates every click. A broadcast with ACTION_REFRESH reloads the
 * progress. The top bar's right button asks the server for the review status, and the outcome
 * decides whether the user moves on to the main screen or restarts. The views found in initViews
 * must exist before setEvent or init touch them.
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SetUpShopBean;
import com.oblania.bean.SetUpShopType;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 开店流程
 */
public class SetUpShopActivity extends BaseActivity {
    /**
     * Set only by a successful getStore response. The click handler and init read it; until it
     * and its step are loaded, a click opens nothing.
     */
    private SetUpShopBean setUpShopBean;

    private LinearLayout essential_information_layout, choice_of_industry_layout, address_layout,
            certification_information_layout, store_photos_layout;
    private TextView state;
    private ImageView img_one, img_two, img_three, img_four, img_five, left_img,
            down_img, right_img, down_img1;
    private TopBar topBar;
    /**
     * Comes from the launching intent and is -1 when absent; the value 1 makes the back button
     * open LoginActivity and shows the enter-shop text on the right button once setup is finished.
     */
    private int mark;

    private JobnewApplication app;
    /**
     * Each task is non-null only while its request runs, so repeat calls to getStore or isJump do
     * nothing until the current request's onTaskDone clears it.
     */
    private NetworkTask networkTask, networkTaskOne;
    private CustomProgressDialog progressDialog = null;
    /**
     * Any broadcast with this action, sent from anywhere in the app, makes the registered receiver
     * call getStore again.
     */
    public static final String ACTION_REFRESH = "ACTION_REFRESH_DATA";
    public BroadcastReceiver receiver;

    @Override
    protected int initLayout() {
        return R.layout.set_up_shop;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        essential_information_layout = (LinearLayout) findViewById(R.id.essential_information_layout);//必填信息
        choice_of_industry_layout = (LinearLayout) findViewById(R.id.choice_of_industry_layout);//选择行业
        address_layout = (LinearLayout) findViewById(R.id.address_layout);//地址
        certification_information_layout = (LinearLayout) findViewById(R.id.certification_information_layout);//认证资料
        store_photos_layout = (LinearLayout) findViewById(R.id.store_photos_layout);//店铺照片

        state = (TextView) findViewById(R.id.state);
        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);
        img_four = (ImageView) findViewById(R.id.img_four);
        img_five = (ImageView) findViewById(R.id.img_five);
        left_img = (ImageView) findViewById(R.id.left_img);
        down_img1 = (ImageView) findViewById(R.id.down_img1);
        right_img = (ImageView) findViewById(R.id.right_img);
        down_img = (ImageView) findViewById(R.id.down_img);
        topBar = (TopBar) findViewById(R.id.topBar);
        // The null check means the dialog is created only once, and both network listeners share
        // it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        // Missing extras give -1, which matches no branch that tests mark == 1.
        mark = getIntent().getIntExtra("mark",-1);
    }

    @Override
    protected void setEvent() {
        essential_information_layout.setOnClickListener(clickListener);
        choice_of_industry_layout.setOnClickListener(clickListener);
        address_layout.setOnClickListener(clickListener);
        certification_information_layout.setOnClickListener(clickListener);
        store_photos_layout.setOnClickListener(clickListener);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                isJump();
            }

            @Override
            public void leftBtnClick() {
                // With mark 1, leaving goes back to login with the stored username filled in, or
                // an empty "phone" extra when there is none. Every other mark simply closes the
                // screen.
                if (mark==1){
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    if (!TextUtils.isEmpty(app.info.getUsername())){
                        intent.putExtra("phone", app.info.getUsername());//账号不空，将账号传到登录界面
                    }else {
                        intent.putExtra("phone", "");
                    }
                    startActivity(intent);
                }
                finish();
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getStore();
            }
        };// 注册广播接收者，收到刷新广播后重新获取开店进度
        // The receiver is registered here and removed in onDestroy, so setEvent must not run twice
        // without an unregister between calls.
        ctx.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH));
    }

    /**
     * Each section belongs to one step: essential info to "one", industry to "two", address to
     * "three", store photos to "four" and certification to "five". Opening the current step starts
     * a blank page. Opening an earlier, finished step passes the bean so its data can be edited.
     * Opening a later step only shows a toast telling the user to finish the previous step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // Clicks before the first successful load, or while the step is unknown, are ignored.
            if (setUpShopBean == null || setUpShopBean.getStoreStep() == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.essential_information_layout://必填信息
                    intent = new Intent(ctx, PerfectInformationActivity.class);
                    // Essential info is the first step and can never be locked. Any key other than
                    // "one" means it was already filled in, so the saved data goes along.
                    if (!setUpShopBean.getStoreStep().getKey().equals("one")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("setUpShopBean", setUpShopBean);
                        intent.putExtras(mBundle);
                    }
                    break;
                case R.id.choice_of_industry_layout://选择行业
                    intent = new Intent(ctx, ChoiceOfIndustryActivity.class);
                    // The empty branch is the current step, which opens without data.
                    if (setUpShopBean.getStoreStep().getKey().equals("two")) {
                    } else if (setUpShopBean.getStoreStep().getKey().equals("one")) {
                        UIUtils.toast(ctx, "请先完善上一步资料填写!", 3000);
                        return;
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("setUpShopBean", setUpShopBean);
                        intent.putExtras(mBundle);
                    }
                    break;
                case R.id.address_layout://地址
                    intent = new Intent(ctx, OptionAddressActivity.class);
                    if (setUpShopBean.getStoreStep().getKey().equals("three")) {
                    } else if (setUpShopBean.getStoreStep().getKey().equals("one")||
                            setUpShopBean.getStoreStep().getKey().equals("two")) {
                        UIUtils.toast(ctx, "请先完善上一步资料填写!", 3000);
                        return;
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("setUpShopBean", setUpShopBean);
                        intent.putExtras(mBundle);
                    }
                    break;
                case R.id.certification_information_layout://上传认证资料
                    intent = new Intent(ctx, UploadPhotosActivity.class);
                    intent.putExtra("content", "请提交认证资料(营业执照、身份证、特殊行业许可证等)");
                    intent.putExtra("mark", 1);
                    intent.putExtra("title", "认证资料");
                    // Certification has its own rule. At "five" the saved data is passed only when
                    // images already exist. At "over" it is always passed. At "one" through "four"
                    // the page stays locked. Any key not listed opens the page without data.
                    if (setUpShopBean.getStoreStep().getKey().equals("five")) {
                        if (setUpShopBean.getImgsz() != null && setUpShopBean.getImgsz().size() > 0) {
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("setUpShopBean", setUpShopBean);
                            intent.putExtras(mBundle);
                        }
                    } else if (setUpShopBean.getStoreStep().getKey().equals("over")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("setUpShopBean", setUpShopBean);
                        intent.putExtras(mBundle);
                    } else if (setUpShopBean.getStoreStep().getKey().equals("one") ||
                            setUpShopBean.getStoreStep().getKey().equals("two") ||
                            setUpShopBean.getStoreStep().getKey().equals("three") ||
                            setUpShopBean.getStoreStep().getKey().equals("four")) {
                        UIUtils.toast(ctx, "请先完善上一步资料填写!", 3000);
                        return;
                    }
                    break;
                case R.id.store_photos_layout://店铺照片
                    intent = new Intent(ctx, UploadPhotosActivity.class);
                    intent.putExtra("content", "请上传店铺门面照片以及店内实景照片");
                    intent.putExtra("mark", 2);
                    intent.putExtra("title", "店铺实景照片");
                    // Photos come before certification, so when the key is "five" or "over" the
                    // photos step is done and the bean is passed.
                    if (setUpShopBean.getStoreStep().getKey().equals("four")) {
                    } else if (setUpShopBean.getStoreStep().getKey().equals("one") ||
                            setUpShopBean.getStoreStep().getKey().equals("two") ||
                            setUpShopBean.getStoreStep().getKey().equals("three")) {
                        UIUtils.toast(ctx, "请先完善上一步资料填写!", 3000);
                        return;
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("setUpShopBean", setUpShopBean);
                        intent.putExtras(mBundle);
                    }
                    break;
                default:
                    break;
            }
            // The intent is null only for an id not handled above.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void process() {
        getStore();
    }

    /**
     * The token goes into the URL path. The result flows to setUpShopBean and init. When the
     * network is down, the method returns before creating a task, so no dialog appears.
     */
    private void getStore() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/store/getStore/" + app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("开店流程-查看===" + result);
                    SingleDataResponse<SetUpShopBean> rs = SingleDataResponse.parse(result,
                            SetUpShopBean.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // The field must be set before init runs, because the "five" branch of
                        // init reads setUpShopBean, not its parameter.
                        setUpShopBean = rs.data;
                        init(rs.data);
                    }
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Clearing the task here allows later refreshes, such as one from the
                    // broadcast or after a failed review.
                    networkTask = null;
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // The dialog is closed here as well as in onTaskDone so the error toast is not
                    // hidden behind it.
                    progressDialog.dismiss();
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    /**
     * 初始化进度
     */
    private void init(SetUpShopBean data) {
        // Shading only ever moves forward: each key highlights its own steps and all earlier ones,
        // and nothing is reset here. A drop back to an earlier step therefore needs setDefault
        // first, which the "notadopt" branch in isJump does. For example, key "three" lights icons
        // one and two and the arrows left_img and down_img.
        if (data == null || data.getStoreStep() == null) {
            return;
        }
        // An id of 0 is taken to mean there is no store yet. Any other id is stored as a string in
        // app.info and saved.
        if (data.getId()!=0){//获得店铺id
            app.info.setStoreid(data.getId()+"");
            System.out.println("打印保存的店铺id==="+data.getId());
            app.saveData(app.info);
        }
        String key = data.getStoreStep().getKey();
        if (key.equals("two")) {
            img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one2));
            left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left1));
        }
        if (key.equals("three")) {
            img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one2));
            left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left1));
            img_two.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_two2));
            down_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
        }
        if (key.equals("four")) {
            img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one2));
            left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left1));
            img_two.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_two2));
            down_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
            img_three.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_three2));
            right_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.right1));
        }
        // At "five" the fifth icon lights up only once certification images exist in the bean. For
        // example, an empty or null image list leaves img_five unchanged and the state label
        // untouched.
        if (key.equals("five")) {
            img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one2));
            left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left1));
            img_two.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_two2));
            down_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
            img_three.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_three2));
            right_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.right1));
            img_four.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_four2));
            down_img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
            if (setUpShopBean.getImgsz() != null && setUpShopBean.getImgsz().size() > 0) {
                img_five.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_five2));
                // When mark is not 1 the state label is hidden and the right button text is left
                // as it was.
                if (mark==1){
                    state.setVisibility(View.VISIBLE);
                    topBar.setRightBtnText("进店",R.color.black_text,R.dimen.topbar_text_size_two);
                }else {
                    state.setVisibility(View.GONE);
                }
            }
        }
        // "over" lights all five icons without checking the images, and shows the enter-shop
        // button only for mark 1.
        if (key.equals("over")) {
            img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one2));
            left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left1));
            img_two.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_two2));
            down_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
            img_three.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_three2));
            right_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.right1));
            img_four.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_four2));
            down_img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.down1));
            img_five.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_five2));
            if (mark == 1){
                topBar.setRightBtnText("进店",R.color.black_text,R.dimen.topbar_text_size_two);
            }
        }
    }

    /**
     * Asks the server for the review outcome. "audit" only shows a toast. "notadopt" resets the
     * shading and reloads the progress. "adopt" opens MainActivity and closes this screen. Any
     * other type does nothing.
     */
    private void isJump() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/seller/isJump/" + app.info.getToken());
            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("开店流程点击跳转调用===" + result);
                    SingleDataResponse<SetUpShopType> rs = SingleDataResponse.parse(result,
                            SetUpShopType.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        if (rs.data.getType().equals("audit")) {
                            UIUtils.toast(ctx, "正在审核中", 3000);
                        } else if (rs.data.getType().equals("notadopt")) {
                            UIUtils.toast(ctx, "审核不通过 ", 3000);
                            // setDefault must run before getStore, because init only adds
                            // highlights. Without it, steps that are no longer complete would stay
                            // lit.
                            setDefault();
                            getStore();
                        } else if (rs.data.getType().equals("adopt")) {
                            UIUtils.toast(ctx, "审核通过 ", 3000);
                            Intent intent = new Intent(ctx, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    networkTaskOne = null;
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    progressDialog.dismiss();
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    /**
     * Returns every icon and arrow to its unlit drawable, clears the right button text and hides
     * the state label, which puts the screen back in the same state as before init first ran.
     */
    private void setDefault() {
        img_one.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_one1));
        img_two.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_two1));
        img_three.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_three1));
        img_four.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_four1));
        img_five.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_five1));
        left_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.left2));
        down_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.down2));
        right_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_2));
        down_img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.down2));
        topBar.setRightBtnText("",R.color.black_text,R.dimen.topbar_text_size_two);
        state.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        // The receiver is null only if setEvent never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
