/*
 * Shows an offline order that a merchant placed for a customer, lets the merchant pick a
 * customer-points return setting and industry labels, and submits the confirmation. process()
 * starts a chain of requests: the order-detail request fills offLineOrderBean, and its success
 * starts the points-settings request, whose success calls initData to fill the views and build
 * both tag grids. The chosen points setting is held in integralBean and the chosen labels in
 * selectData; checkData reads both before posting the update. After a successful update, the
 * screen either finishes or opens the payment screen. Each of the three requests has its own
 * NetworkTask field, which is non-null while that request is running, and all three share one
 * progress dialog.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.IndustryLabel;
import com.oblania.bean.IntegralBean;
import com.oblania.bean.OffLineOrderBean;
import com.oblania.bean.OrdersReplace;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述:购买的线下订单确认支付
 */
public class ConfirmThePaymentActivity extends BaseActivity {
    /**
     * Row that opens the industry label picker; its click is routed through clickListener.
     */
    private RelativeLayout industry_label_layout;
    private GridTagView industry_label_tagView;
    private GridTagView integral_tagView;
    private Button btn_submit;
    private TextView name;
    private TextView price;
    // 积分
    private TextView totalScore;
    private LinearLayout totalScore_layout;
    // 平台使用费用
    private TextView platform;
    private TopBar topBar;
    private String title;
    private JobnewApplication app;
    /**
     * Non-null only while the detail request runs, so a second call during that time is ignored;
     * onTaskDone clears it. networkTaskOne and networkTaskTwo follow the same rule for their
     * requests.
     */
    private NetworkTask networkTask;
    private NetworkTask networkTaskOne;
    private NetworkTask networkTaskTwo;
    private String id;
    private OffLineOrderBean offLineOrderBean;
    /**
     * Chosen industry labels. initData seeds this list from the order's ids, and onActivityResult
     * replaces the whole list with the picker's result. checkData sends it as comma-joined ids.
     */
    private List<IndustryLabel> selectData = new ArrayList<IndustryLabel>();
    // 积分
    private IntegralBean.Integral integralBean;
    /**
     * Points settings returned by the server for this store; set just before initData runs.
     */
    private IntegralBean integralData;
    private List<String> integral = new ArrayList<String>();
    private CustomProgressDialog progressDialog = null;
    private View line;
    /**
     * Request code for the label picker, matched again in onActivityResult.
     */
    public static final int REQUEST_DATA = 1;

    @Override
    protected int initLayout() {
        return R.layout.confirm_the_payment;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.confirm_the_payment_tbr);
        industry_label_layout = (RelativeLayout) findViewById(R.id.industry_label_layout);
        industry_label_tagView = (GridTagView) findViewById(R.id.industry_label_tagView);
        // The label grid uses 4 columns, 30-high items, a shaped background and no title; the
        // points grid below uses 35-high items.
        industry_label_tagView.setItemHeight(30);
        industry_label_tagView.setNumColumns(4);
        industry_label_tagView.setTagNormalBackgroundResId(R.drawable.tag_shape_bg);
        industry_label_tagView.setShowTitle(false);
        integral_tagView = (GridTagView) findViewById(R.id.integral_tagView);
        integral_tagView.setItemHeight(35);
        integral_tagView.setNumColumns(4);
        integral_tagView.setShowTitle(false);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        totalScore_layout = (LinearLayout) findViewById(R.id.totalScore_layout);
        line = findViewById(R.id.totalScore_line);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        totalScore = (TextView) findViewById(R.id.totalScore);
        platform = (TextView) findViewById(R.id.platform);
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        // Order id from the starting Intent; it becomes the last path segment of the detail
        // request. The title is optional.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void setEvent() {
        // A null or empty title leaves the top bar's own title in place.
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                // 结束Activity&从栈中移除该Activity
                finish();
            }
        });
        // Tapping an unchecked tag checks every entry whose title equals the tapped title and
        // unchecks all the others. Tapping a tag that is already checked does nothing, so a
        // selection cannot be cleared once made.
        integral_tagView.setOnTagSelectedListener(new GridTagView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagBean tag, int position) {
                if (!tag.isChecked()) {
                    for (TagBean bean : integralTags) {
                        if (bean.getTitle().equals(tag.getTitle())) {
                            bean.setChecked(true);
                            // The fee is recomputed with the newly chosen entry, so integralBean
                            // must be assigned first. As in initData, an empty platform amount
                            // shows no fee.
                            integralBean = (IntegralBean.Integral) tag.getData();
                            if (!TextUtils.isEmpty(offLineOrderBean.getPlatform())) {
                                float fee = calculationPlatform();
                                platform.setText("￥" + convert(fee));
                            }
                        } else {
                            bean.setChecked(false);
                        }
                    }
                    // Redraws the grid so the changed checked states become visible.
                    integral_tagView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // Both views share clickListener, which picks its action by view id.
        industry_label_layout.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
    }

    @Override
    protected void process() {
        // Only the first request starts here; the points request and initData follow from its
        // success.
        getOrdersReplaceDetail();
    }

    // 保留2位小数
    private double convert(double value) {
        // Rounds to the nearest hundredth; for example, 12.345 becomes 1234.5, rounds to 1235, and
        // returns 12.35. The result is a double, so trailing zeros do not print: 3.50 shows as
        // 3.5.
        long l1 = Math.round(value * 100);
        double ret = l1 / 100.0;
        System.out.println("取小数后两位向上取整------------" + ret);
        return ret;
    }

    private void getOrdersReplaceDetail() {
        /***
         * （商家）代客下单查看 入参： id 配置Id， 类型：String（占位符） token 登录后获得的用户标识 类型：String
         * 出参：错误码 错误信息 OffLineOrderBean
         */
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            // With no connection the screen only shows this toast; no request starts, and no retry
            // follows.
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (networkTask == null) {
            // The order id goes in the path and the login token in the body.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/detail/" + id)
                    .appendBody("token", app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("商家代客下单查看===" + result);
                    SingleDataResponse<OffLineOrderBean> rs = SingleDataResponse.parse(result, OffLineOrderBean.class);
                    // If the response is not a success, the chain stops here, and initData never
                    // fills the views.
                    if (ErrorChecker.success(act, rs, true)) {
                        offLineOrderBean = rs.data;
                        getOrdersReplace();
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
                    // Clearing the field lets a later call start a fresh request.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    private void getOrdersReplace() {
        /***
         * 获取返还顾客积分设置列表 入参： id 店铺Id，类型：String（占位符） token 登录后获得的用户标识 类型 : String
         * 出参 错误码 错误信息
         */
        if (networkTaskOne == null) {
            // Keyed by the store id from app info, not by the order id.
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/replace/"
                    + app.info.getStoreid()).appendBody("token", app.info.getToken());
            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("返还顾客积分列表:" + result);
                    SingleDataResponse<IntegralBean> rs = SingleDataResponse.parse(result, IntegralBean.class);
                    // initData runs only after both responses, because this request is started
                    // only from the detail request's success.
                    if (ErrorChecker.success(act, rs, true)) {
                        integralData = rs.data;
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
                    // Errors from this request are only printed; no toast is shown. The dialog is
                    // still dismissed in onTaskDone.
                    System.out.println(error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    networkTaskOne = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    /**
     * Tags for the points grid. setData fills this list, and the tag listener walks it to toggle
     * checked states.
     */
    private List<TagBean> integralTags = new ArrayList<TagBean>();

    /**
     * Makes one tag per setting, titled with the return value cast to int plus "%"; for example,
     * 5.8 becomes "5%". The entry whose id equals the order's sourceId is pre-checked and stored
     * in integralBean. A null or empty fee list leaves the grid empty.
     */
    private void setData() {
        if (integralData.getFee() != null && integralData.getFee().size() > 0) {
            for (IntegralBean.Integral bean : integralData.getFee()) {
                TagBean tag = new TagBean((int) bean.getReturnIntegral() + "%", bean);
                if (bean.getId() == offLineOrderBean.getSourceId()) {
                    tag.setChecked(true);
                    integralBean = bean;
                }
                integralTags.add(tag);
            }
        }
        System.out.println("integralTags===积分" + integralTags);
        integral_tagView.setTags(integralTags);
    }

    private void initData() {
        // With no order data, a toast is shown and the screen closes.
        if (offLineOrderBean == null) {
            UIUtils.toast(ctx, "获取线下订单数据详情失败", 3000);
            finish();
        } else {
            // setData must run before the fee is computed, so that integralBean already holds the
            // order's preselected setting.
            setData();
            // The submit button is visible only while the order status key is "paying".
            if (offLineOrderBean.getOrdersReplaceStatus().getKey().equals("paying")) {
                btn_submit.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setVisibility(View.GONE);
            }
            // Any pay type other than these two keys leaves the points row at its layout default.
            if (offLineOrderBean.getPayReplaceType().getKey().equals("buyerPay")) {
                totalScore_layout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else if (offLineOrderBean.getPayReplaceType().getKey().equals("sellerPay")) {
                totalScore_layout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(offLineOrderBean.getName())) {
                name.setText(offLineOrderBean.getName());
            } else {
                name.setText("");
            }
            if (!TextUtils.isEmpty(offLineOrderBean.getPrice())) {
                price.setText(offLineOrderBean.getPrice());
            } else {
                price.setText("");
            }
            if (!TextUtils.isEmpty(offLineOrderBean.getTotalScore())) {
                totalScore.setText(offLineOrderBean.getTotalScore());
            } else {
                totalScore.setText("");
            }
            // Here the float is concatenated as is; a fee of 6.0 shows as ￥6.0.
            if (!TextUtils.isEmpty(offLineOrderBean.getPlatform())) {
                float fee = calculationPlatform();
                platform.setText("￥" + fee);
            } else {
                platform.setText("");
            }
            List<String> selects = new ArrayList<String>();
            // Ids are comma-separated; "3,7" becomes ["3","7"]. Each id is parsed as an int and
            // paired with the indString entry at the same index, so both lists must line up. A
            // non-numeric id throws NumberFormatException.
            if (!TextUtils.isEmpty(offLineOrderBean.getIds())) {
                String[] idArray = offLineOrderBean.getIds().split(",");
                selects = Arrays.asList(idArray);
            }
            if (selects != null && selects.size() > 0) {
                for (int i = 0; i < selects.size(); i++) {
                    IndustryLabel l = new IndustryLabel();
                    l.setId(Integer.parseInt(selects.get(i)));
                    l.setName(offLineOrderBean.getIndString().get(i));
                    selectData.add(l);
                }
                // The label grid is filled only when the order carries at least one id.
                setIndustryLabel();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.industry_label_layout:
                    intent = new Intent(ctx, IndustryLabelActivity.class);
                    Bundle bundle = new Bundle();
                    // The current selection goes to the picker under "selectLabelData", the same
                    // key that onActivityResult reads back.
                    bundle.putSerializable("selectLabelData", (Serializable) selectData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_DATA);
                    // Nulling intent stops the startActivity call after the switch from launching
                    // the picker a second time.
                    intent = null;
                    break;
                case R.id.rule:
                    // 对顾客积分使用规则
                    intent = new Intent(ctx, ExplainActivity.class);
                    intent.putExtra("title", "代客下单规则");
                    intent.putExtra("content", "代客下单规则内容");
                    break;
                case R.id.btn_submit:
                    // Submit validates the inputs first; it posts only when both selections exist.
                    checkData();
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求码来区别
        switch (requestCode) {
            case REQUEST_DATA:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A cancelled picker, or a result with no data, keeps the earlier
                        // selection.
                        selectData = (List<IndustryLabel>) data.getSerializableExtra("selectLabelData");
                        setIndustryLabel();
                    }
                }
                break;
        }
    }

    private void setIndustryLabel() {
        // An empty selection skips setTags, so the grid keeps showing the previous labels.
        if (null != selectData && selectData.size() > 0) {
            // This local list is separate from the field integralTags.
            List<TagBean> industryTags = new ArrayList<TagBean>();
            for (int i = 0; i < selectData.size(); i++) {
                TagBean tag = new TagBean(selectData.get(i).getName(), selectData.get(i));
                industryTags.add(tag);
            }
            System.out.println("选择行业标签返回===" + industryTags);
            industry_label_tagView.setTags(industryTags);
        }
    }

    private float calculationPlatform() {
        float f = 0;
        // With a price and a nonzero sourceId, the fee is price × useFee/100 plus the platform
        // base. For example, price "200", useFee 1.5 and platform "3" give 200 × 0.015 + 3 = 6.0.
        // Otherwise the fee is the platform base alone. This branch needs integralBean to be set,
        // and a non-numeric string throws NumberFormatException.
        if (!TextUtils.isEmpty(offLineOrderBean.getPrice()) && offLineOrderBean.getSourceId() != 0) {
            System.out.println(" 计算平台使用费getUseFee==" + integralBean.getUseFee() + "price=" + offLineOrderBean.getPrice()
                    + "offLineOrderBean.getPlatform()=" + offLineOrderBean.getPlatform());
            float price = Float.parseFloat(offLineOrderBean.getPrice());
            float fee = integralBean.getUseFee();
            f = price * (fee / 100) + Float.parseFloat(offLineOrderBean.getPlatform());
            System.out.println(f + "测试计算平台使用费");
        } else {
            f = Float.parseFloat(offLineOrderBean.getPlatform());
        }
        return f;
    }

    /**
     * Joins the ids with commas, for example [3, 7] gives "3,7"; an empty list gives "".
     */
    private String getSelectDataIds() {
        String str = "";
        for (IndustryLabel bean : selectData) {
            if (TextUtils.isEmpty(str)) {
                str += bean.getId();
            } else {
                str += "," + bean.getId();
            }
        }
        return str;
    }

    /**
     * 提交前验证数据
     */
    private void checkData() {
        // Labels are checked first and the points setting second, so only one toast shows per tap.
        if (selectData != null && selectData.size() > 0) {
            String ids = getSelectDataIds();
            System.out.println("行业标签ids===" + ids);
            if (integralBean == null) {
                Toast.makeText(ctx, "请选择返回顾客积分!", Toast.LENGTH_SHORT).show();
            } else {
                // Uses the order id from the detail response, and sends the setting id as a
                // string.
                ordersReplaceUpadte(offLineOrderBean.getId(), integralBean.getId() + "", ids);
            }
        } else {
            Toast.makeText(ctx, "请选择行业标签!", Toast.LENGTH_SHORT).show();
        }
    }

    private void ordersReplaceUpadte(int id, String sid, String ids) {
        /***
         * 商家代客下单更新订单 (确认交易) 入参： id 代入订单id 类型 ：int, sid 配置Id 类型 : String,
         * ids 行业标签Id 逗号分隔 类型 : String
         */
        if (networkTaskTwo == null) {
            // The token goes in the path, and the order id, setting id and label ids go in the
            // body.
            networkTaskTwo = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/upadte/"
                    + app.info.getToken()).appendBody("id", id + "").appendBody("sid", sid).appendBody("ids", ids);
            networkTaskTwo.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("商家代客下单更新订单确认交易:" + result);
                    SingleDataResponse<OrdersReplace> rs = SingleDataResponse.parse(result, OrdersReplace.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // Sent after every successful update, before the outcome is branched on,
                        // so any receiver for this action learns that the order changed.
                        sendBroadcast(new Intent("UPDATE_OFFLINE_ORDER"));
                        // id 为 0 且费用均为 0 时视为已扫码支付完成，否则进入付款界面
                        if ((rs.data.getId() == 0) && (rs.data.getPlatform().equals("0"))
                                && (rs.data.getOverallMoney().equals("0"))) {
                            UIUtils.toast(ctx, "扫码支付成功!", 3000);
                            finish();
                        } else {
                            // The payment screen gets the whole response. This screen is not
                            // finished, so going back returns here.
                            Intent intent = new Intent(ctx, PaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ordersReplace", rs.data);
                            intent.putExtras(bundle);
                            startActivity(intent);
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
                    System.out.println(error);
                    // Unlike the points request, errors from the update are also shown as a toast.
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Clearing the field lets the merchant submit again after a failure or after
                    // returning from payment.
                    networkTaskTwo = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }
}
