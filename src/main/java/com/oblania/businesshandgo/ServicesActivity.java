/*
 * Shows one of two service pages, chosen by the integer "mark" extra, and a top-bar button whose
 * action follows the user's application status for that service. process() starts two requests:
 * getEditAgreement loads the HTML page into the WebView, and getTechnology fetches the status into
 * services, after which initData sets the button text. A button click either opens ApplyActivity
 * or fetches payment info and opens ServicePayActivity, both with REQUEST_FINSH, and an OK result
 * carrying data fetches the status again. The status and pay requests share the networkTask field,
 * so only one of them runs at a time, while the page request has its own field.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ServicePay;
import com.oblania.bean.Services;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 广告服务和技术支持
 */
public class ServicesActivity extends BaseActivity {
    private WebView webView;
    private JobnewApplication app;

    private TopBar topBar;  // 标题栏
    private NetworkTask networkTask;
    private NetworkTask networkTaskTwo;
    private NetworkTask networkTaskOne;
    private CustomProgressDialog progressDialog = null;  //进度条
    private String title;       // 标题
    /**
     * Status reply from the last accepted getTechnology call; it stays null until then, which is
     * why rightBtnClick and initData can only act after that first reply.
     */
    private Services services;
    /**
     * Read from the launching intent, -1 when absent; 1 selects the advertisement page and type, 2
     * the technical page, and any value other than 1 sends type "technology".
     */
    private int mark;
    private ImageView service_img; // 广告服务/技术支持 图标

    /**
     * Shared request code for both ApplyActivity and ServicePayActivity, so a result from either
     * triggers the same status refresh.
     */
    public static final int REQUEST_FINSH = 1;

    @Override
    protected int initLayout() {
        return R.layout.advertising_services;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.advertising_services_tbr);
        webView = (WebView) findViewById(R.id.webView);
        service_img = (ImageView) findViewById(R.id.service_img);
        title = getIntent().getStringExtra("title");
        mark = getIntent().getIntExtra("mark", -1);
        if (progressDialog == null) {
            // Created once here and shown or dismissed by every request in this screen.
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
            // The exact title text picks the icon; any other non-empty title keeps the layout's
            // default image.
            if (title.equals("广告服务")) {
                service_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.guanggaofuwu));
            } else if (title.equals("技术支持")) {
                service_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.jishuzhichi));
            }
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                // The button's action follows the server status. An empty status opens the apply
                // form and "agree" requests payment info. Any other status, such as
                // "applications", does nothing on click, as does a click before the status arrived.
                if (services == null) return;
                if (TextUtils.isEmpty(services.getTechnologyCheck())) {
                    Intent intent = new Intent(ctx, ApplyActivity.class);
                    intent.putExtra("mark", mark);
                    // The result comes back through onActivityResult, which re-fetches the status
                    // so the button text can change after applying.
                    startActivityForResult(intent, REQUEST_FINSH);
                } else if (services.getTechnologyCheck().equals("agree")) {
                    getTechnologyToPay();
                }
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }

    @Override
    protected void process() {
        // Mark 1 loads the advertisement page and 2 the technical page; any other value loads no
        // page, but the status is still requested below.
        switch (mark) {
            case 1:
                getEditAgreement("advertisementservices");// 获取web页面
                break;
            case 2:
                getEditAgreement("technical"); // 获取web页面
                break;
            default:
                break;
        }
        getTechnology();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FINSH:
                // A cancelled return or one without data leaves the current status and button text
                // unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    System.out.println("申请成功进入刷新状态");
                    getTechnology();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取广告服务/技术支持详情
     */
    private void getTechnology() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            // The session token goes into the URL path, while the service type goes in the POST
            // body.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/technology/edit/" + app.info.getToken());
            if(mark==1){
                networkTask.appendBody("type","advertisement");
            }else{
                networkTask.appendBody("type","technology");
            }
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("获取广告服务/技术支持==="+result);
                    SingleDataResponse<Services> rs =  SingleDataResponse.parse(result, Services.class);
                    // Only a reply accepted by ErrorChecker replaces services and updates the
                    // button; a rejected reply keeps the previous status.
                    if (ErrorChecker.success(act, rs, true)) {
                          services  = rs.data;
                        initData();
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
                    // Clearing the shared field here, after success or error, is what lets the
                    // next status or pay request start.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    /**
     * 初始化标题栏显示
     */
    private void initData() {
        // Empty status shows the apply label, "applications" shows the under-review label and
        // "agree" shows the pay label; any other value leaves the button text as it was. It
        // assumes services is non-null.
        if(TextUtils.isEmpty(services.getTechnologyCheck())){
            topBar.setRightBtnText("申请",R.color.black_text,R.dimen.topbar_text_size_two);
        }else if(services.getTechnologyCheck().equals("applications")){
            topBar.setRightBtnText("审核中", R.color.black_text, R.dimen.topbar_text_size_two);
        }else if(services.getTechnologyCheck().equals("agree")){
            topBar.setRightBtnText("支付", R.color.black_text, R.dimen.topbar_text_size_two);
        }
    }

    /**
     * （广告服务/技术支持）点击支付 获取支付信息
     */
    private void getTechnologyToPay() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            // Only reached from rightBtnClick once services is loaded with status "agree", so the
            // id sent here is that of the loaded record.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/technology/toPay/" + app.info.getToken())
                    .appendBody("id", services.getId());
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("（广告服务/技术支付）点击支付 获取支付信息==="+result);
                    SingleDataResponse<ServicePay> rs =  SingleDataResponse.parse(result, ServicePay.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // The parsed payment info travels to the pay screen as a Serializable
                        // extra under the key "servicePay".
                        Intent intent = new Intent(ctx, ServicePayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("servicePay", rs.data);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,REQUEST_FINSH);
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
     * 获取web页面
     * @param type (advertisementservices是广告服务technical是技术支持)
     */
    private void getEditAgreement(String type) {
        // A separate field from networkTask, so the page can load at the same time as the status
        // request started right after it in process().
        if( networkTaskTwo == null) {
            networkTaskTwo = NetworkTask.create("https://shop.example:8081/souguangApp/main/editAgreement")
                    .appendBody("type",type)
                    .appendBody("token", app.info.getToken());
            networkTaskTwo.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("web获取页面详情:"+result);
                    setData(result);
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // Page errors are only printed, not shown to the user, and the WebView keeps
                    // its previous content.
                    System.out.println(error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    networkTaskTwo = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    private void setData(String result) {

        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // Zoom, wide viewport and overview mode together let the page open fitted to the screen
        // width while still allowing the user to zoom.
        webSettings.setSupportZoom(true); // 能够缩放
        webSettings.setBuiltInZoomControls(true);     // 显示放大缩小
        webSettings.setUseWideViewPort(true); // 使用宽视口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        // The server reply is rendered directly as HTML with a null base URL, so the page's
        // relative references have no base to resolve against.
        webView.loadDataWithBaseURL(null,result,"text/html; charset=UTF-8",null, null);
    }
}
