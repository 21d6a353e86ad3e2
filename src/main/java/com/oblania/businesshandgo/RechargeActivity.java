/*
 * Lets a seller top up the account balance through Alipay or WeChat Pay. onPay reads the amount
 * and the chosen method (typeTag), and rechargeBalance asks the server to create a recharge
 * record. The record's id then goes either to ailApplyForBalance or to getWeChatOrder.
 * ailApplyForBalance stores the server's Alipay order data in alipayBean and starts the Alipay SDK
 * on a worker thread. getWeChatOrder fetches prepay data and passes it to the WeChat SDK through
 * wxPay. The Alipay result comes back to mHandler, while WeChat success arrives as a PAY_SUCCESS
 * broadcast; either success broadcasts ACTION_REFRESH_DATA and finishes the activity.
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Keys;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PayBean;
import com.oblania.bean.PayOrderBean;
import com.oblania.bean.WXOrderInfo;
import com.oblania.parser.SingleDataResponse;
import com.oblania.radiobutton.PayRadioGroup;
import com.oblania.radiobutton.PayRadioButton;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.ClearEditText;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 用户充值
 */
public class RechargeActivity extends BaseActivity {
    private TopBar topBar;
    /**
     * Set true only after an Alipay result of "9000"; it is static, so it outlives this activity,
     * and nothing in this class resets it.
     */
    public static boolean isRecharge = false;
    private JobnewApplication app;
    /**
     * networkTask is used for creating the recharge record. networkTaskOne is shared by the Alipay
     * and WeChat order requests, so only one of those can run at a time. Null means idle.
     */
    private NetworkTask networkTask,networkTaskOne;
    private CustomProgressDialog progressDialog = null;

    public PayRadioGroup genderGroup;
    public PayRadioButton p1, p2;
    /**
     * Holds 1 for Alipay or 2 for WeChat; the radio listener sets it by matching the checked
     * button's title.
     */
    int typeTag = 1;// 默认选择支付宝支付

    private TextView confirm_payment_amount;
    private ClearEditText et_money;
    private String money;//充值金额
    /**
     * Filled by ailApplyForBalance before alipayRecharge runs; getOrderInfo reads its serial
     * number and async URL, so it must not be called before this field is set.
     */
    private PayBean alipayBean;
    private IWXAPI api;
    /**
     * Registered in setEvent and unregistered in onDestroy.
     */
    private BroadcastReceiver paySuccessReceiver;

    @Override
    protected int initLayout() {
        return R.layout.recharge;
    }

    @Override
    protected void initViews() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.recharge_topBar);

        genderGroup = (PayRadioGroup) findViewById(R.id.genderGroup1);
        p1 = (PayRadioButton) findViewById(R.id.p1);
        p2 = (PayRadioButton) findViewById(R.id.p2);

        p2.setShowLine(false);

        confirm_payment_amount = (TextView) findViewById(R.id.confirm_payment_amount);
        et_money = (ClearEditText) findViewById(R.id.et_money);

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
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

        genderGroup.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayRadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();

                // The checked button is looked up by id in the activity's views, so its title can
                // decide the payment type below.
                PayRadioButton rl = (PayRadioButton) RechargeActivity.this.findViewById(radioButtonId);

                // Every child gets the new checked id so each button can update its own image; the
                // cast requires every child of the group to be a PayRadioButton.
                for (int i = 0; i < group.getChildCount(); i++) {
                    PayRadioButton rl1 = (PayRadioButton) group.getChildAt(i);
                    rl1.setChangeImg(checkedId);
                }

                // A title that matches neither string leaves typeTag at its previous value.
                if (rl.getTextTitle().equals("支付宝支付")) {
                    typeTag = 1;
                } else if (rl.getTextTitle().equals("微信钱包支付")) {
                    typeTag = 2;
                }
            }
        });

        // WeChat success is not reported through wxPay. The receiver waits for a PAY_SUCCESS
        // broadcast, which this class never sends itself. On receipt it asks listeners to refresh
        // and closes the screen.
        paySuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("微信充值成功-----广播接收");
                sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
                finish();
            }
        };
        registerReceiver(paySuccessReceiver, new IntentFilter("PAY_SUCCESS"));

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is HTML-escaped before it goes into the markup for Html.fromHtml,
                // so characters such as < show literally; typing 50 shows the amount 50 in red
                // after the label.
                String m = "确认支付<font color='red'>￥" + TextUtils.htmlEncode(s.toString()) + "</font>";
                confirm_payment_amount.setText(Html.fromHtml(m));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and hides the clear icon.
                et_money.setClearIconVisible(false);
            }
        });
    }

    @Override
    protected void process() {
    }

    //确定支付
    public void onPay(View v) {

        if (typeTag == 1 || typeTag == 2) {
            money = et_money.getText().toString();
            // Only an empty field is rejected; the text is otherwise sent as entered as the
            // balance.
            if (TextUtils.isEmpty(money)){
                UIUtils.toast(ctx,"充值金额为空!",3000);
            }else {
                System.out.println("可以支付了");
                // Both branches make the same call; typeTag is passed along so the server response
                // can later pick the matching payment step.
                if (typeTag == 1) {
                    rechargeBalance(money,typeTag);
                }else if (typeTag == 2){
                    rechargeBalance(money,typeTag);
                }
            }
        } else {
            Toast.makeText(ctx, "请选择支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    //获取流水号信息
    private void rechargeBalance(String balance,final int typeTag) {
        // Connectivity is checked first. A tap while a record request is still running does
        // nothing, which keeps repeated taps from creating extra records.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            // Creates a server-side recharge record for this seller; its id in the response feeds
            // the next payment step.
            networkTask = NetworkTask.create("https://api.example:8081/souguangApp/user/rechargeBalance")
                    .appendBody("token", app.info.getToken())
                    .appendBody("balance", balance)
                    .appendBody("type", "seller")
                    .appendBody("soureId", app.info.getId());

            networkTask.doPost(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    SingleDataResponse<PayOrderBean> rs = SingleDataResponse.parse(result, PayOrderBean.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // This typeTag is the final parameter captured by the listener, not the
                        // field, so changing the radio selection while the request runs does not
                        // change which payment path follows.
                        if (typeTag == 1) {
                            ailApplyForBalance(rs.data.getId());
                        } else if (typeTag == 2) {
                            getWeChatOrder(rs.data.getId());
                        }
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared once the request is over so the next onPay can start a new recharge.
                    networkTask = null;
                }
            });
        }
    }

    //提交付款id号
    private void ailApplyForBalance(int id) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTaskOne == null) {
            // Sends only the recharge record id; the response gives the serial number, amount and
            // async URL used to build the Alipay order.
            networkTaskOne = NetworkTask.create("https://api.example:8081/souguangApp/pay/ailApplyForBalance")
                    .appendBody("rbId", id+"");

            networkTaskOne.doPost(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    SingleDataResponse<PayBean> rs = SingleDataResponse.parse(result, PayBean.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // Stored before alipayRecharge, because getOrderInfo reads this field
                        // while building the order string.
                        alipayBean = rs.data;
                        alipayRecharge();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Clearing the shared field also frees getWeChatOrder to run.
                    networkTaskOne = null;
                }
            });
        }
    }

    //充值  支付宝
    private void alipayRecharge() {
        // The amount comes from the server response, not from the text field, so the charged total
        // is the one the server recorded.
        String orderInfo = getOrderInfo("充值", "余额充值", alipayBean.getMoney());

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch only satisfies
            // the checked exception.
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // PayTask.pay is run off the main thread, and its result string goes back to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // what selects the SDK_PAY_FLAG branch in mHandler, and obj carries the raw result
                // string that PayResult parses.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message codes that mHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created during activity construction on the main thread, so its messages are handled there;
     * toasts and finish in handleMessage therefore run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The static flag is set before the refresh broadcast and finish, so code
                        // that reads it after this screen closes sees the recharge.
                        isRecharge = true;
                        sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object the message carries next to the check-result label.
                    Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + Keys.PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + Keys.SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + alipayBean.getPaySerialNumber() + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "https://api.example:8081/souguangApp" + alipayBean.getAsyncUrl() + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";
        // The string is exactly what sign() signs in alipayRecharge. The order and quoting of
        // these pairs must therefore stay as built here. For example, price "50" gives a
        // total_fee="50" pair between body and notify_url.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    public String getOutTradeNo() {
        // Builds a key from a 10-character MMddHHmmss timestamp followed by a random int and keeps
        // the first 15 characters. For example, "0312153045" plus "-123456789" gives
        // "0312153045-1234", so a negative int contributes its minus sign.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // RSA-signs the order string with Keys.RSA_PRIVATE via SignUtils, and the result is
        // URL-encoded by the caller.
        return SignUtils.sign(content, Keys.RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Names the same RSA scheme that sign() uses, and alipayRecharge appends it after the sign
        // pair.
        return "sign_type=\"RSA\"";
    }

    //微信获取订单信息
    private void getWeChatOrder(int id) {
        // Follows the same guards as ailApplyForBalance and shares networkTaskOne with it, so only
        // one order request of either type runs at a time.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://api.example:8081/souguangApp/pay/wxpayUnifiedOrderForBalance")
                    .appendBody("rbId", id+"");

            networkTaskOne.doPost(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("微信充值余额获取链接" + result);
                    SingleDataResponse<WXOrderInfo> rs = SingleDataResponse.parse(result, WXOrderInfo.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // Called only when ErrorChecker accepts the response, so wxPay gets the
                        // parsed order data.
                        wxPay(rs.data);
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    networkTaskOne = null;
                }
            });
        }
    }

    //微信充值
    private void wxPay(WXOrderInfo order) {
        System.out.println("进入微信wxPay===============");
        // appId, partnerId and packageValue are fixed here. prepayId, nonceStr, timeStamp and sign
        // are copied unchanged from the server's WXOrderInfo.
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";//微信appid
        req.partnerId = "YOUR_WX_PARTNER_ID";//商户号
        req.prepayId = order.prepayId;
        req.nonceStr = order.nonceStr;
        req.timeStamp = order.timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = order.sign;

        System.out.println("wxPay====================" + req.appId + "==" + req.partnerId + "==" + req.prepayId + "==" + req.nonceStr + "==" + req.timeStamp + "==" + req.packageValue + "==" + req.sign);

        // The app id is registered with the API object right before each request, and sendReq's
        // return value is only printed; the payment outcome arrives later through the PAY_SUCCESS
        // receiver.
        api.registerApp("YOUR_WX_APP_ID");
        System.out.println("微信pay = " + api.sendReq(req));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where setEvent never ran and the receiver was never
        // registered.
        if (paySuccessReceiver != null){
            unregisterReceiver(paySuccessReceiver);
        }
    }
}
