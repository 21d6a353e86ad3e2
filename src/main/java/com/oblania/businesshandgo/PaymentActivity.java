/*
 * Takes payment for an order placed on a customer's behalf, which arrives in the launching intent
 * as "ordersReplace". The user picks one of three methods, recorded in typeTag, and onPay
 * dispatches on it. Alipay posts the order id for a PayBean, then builds and RSA-signs an order
 * string and runs PayTask on a worker thread; its result returns through mHandler. WeChat posts
 * for a WXOrderInfo and sends a PayReq, and the flow finishes only when a "PAY_SUCCESS" broadcast
 * reaches paySuccessReceiver. Balance asks for the payment password in a dialog and posts it;
 * success broadcasts "UPDATE_OFFLINE_ORDER" and finishes.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.oblania.bean.OrdersReplace;
import com.oblania.bean.PayBean;
import com.oblania.bean.WXOrderInfo;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.radiobutton.PayRadioGroup;
import com.oblania.radiobutton.PayRadioButton;
import com.oblania.utils.ErrorChecker;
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
 * 代客下单支付
 **/
public class PaymentActivity extends BaseActivity {
	private JobnewApplication app;
	private TopBar topBar;
	private TextView platform, balance;
	public PayRadioButton p1, p2, p3;
	public PayRadioGroup genderGroup;
	/**
	 * Selected payment method: 1 is Alipay, 2 is WeChat and 3 is balance, set from the checked
	 * button's title. It starts at 1, so Alipay is used if the user never touches the group.
	 */
	int typeTag = 1;
	private ToggleButton toggleButton;
	private Activity act;
	private CustomProgressDialog progressDialog = null;
	private OrdersReplace ordersReplace;
	/**
	 * Each is non-null only while its request is in flight. The request blocks run only when the
	 * field is null, so repeated taps before onTaskDone are ignored. networkTask is shared by the
	 * Alipay and balance requests, so while either is pending the other does nothing.
	 */
	private NetworkTask networkTask, networkTaskOne;
	private PayBean alipayBean;
	private Button confirm_button, cancel_button;
	private Dialog dialog;
	private EditText content;
	private LayoutInflater inflater;
	private AlertDialog myDialog = null;
	// 微信
	private IWXAPI api;
	private TextView confirm_payment_amount;
	/**
	 * Static, so it is shared by every instance. It is set true after an Alipay success and is not
	 * reset in this class.
	 */
	public static boolean isRecharge = false;

	@Override
	protected int initLayout() {
		return R.layout.payment;
	}

	@Override
	protected void initViews() {
		// Uses the same app id that wxPay registers and places on each PayReq.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		app = (JobnewApplication) getApplication();
		act = this;
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.pay_topBar);
		genderGroup = (PayRadioGroup) findViewById(R.id.genderGroup1);
		platform = (TextView) findViewById(R.id.platform);
		confirm_payment_amount = (TextView) findViewById(R.id.confirm_payment_amount);
		balance = (TextView) findViewById(R.id.balance);
		p1 = (PayRadioButton) findViewById(R.id.p1);
		p2 = (PayRadioButton) findViewById(R.id.p2);
		p3 = (PayRadioButton) findViewById(R.id.p3);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		p3.setShowLine(false);
		// Read once. setEvent fills the amount labels only when this is non-null and has a
		// non-empty platform amount.
		ordersReplace = (OrdersReplace) getIntent().getSerializableExtra("ordersReplace");
		// Created once per activity. The Alipay and WeChat requests show and dismiss it around
		// their calls; the balance request does not.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent() {
		// Example: a platform amount of "88.00" renders "确认代客下单支付88.00RMB" with the figure in
		// orange, and "确认支付￥88.00" in red.
		if (ordersReplace != null && !TextUtils.isEmpty(ordersReplace.getPlatform())) {
			String html = "确认代客下单支付<font color='#FFA922'>" + ordersReplace.getPlatform() + "</font>RMB";
			platform.setText(Html.fromHtml(html));
			String m = "确认支付<font color='red'>￥" + ordersReplace.getPlatform() + "</font>";
			confirm_payment_amount.setText(Html.fromHtml(m));
		}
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
			public void onCheckedChanged(PayRadioGroup group, int checkedId) {
				// 获取选中的RadioButton对象
				int radioButtonId = group.getCheckedRadioButtonId();
				PayRadioButton rl = ((PayRadioButton) findViewById(radioButtonId));
				System.out.println("group.getChildCount()" + group.getChildCount());
				// Every child receives the checked id through setChangeImg. typeTag is then chosen
				// by matching the checked button's title text, and a title matching none of the
				// three leaves typeTag unchanged.
				for (int i = 0; i < group.getChildCount(); i++) {
					// 分别获取子控件
					PayRadioButton view = (PayRadioButton) group.getChildAt(i);
					view.setChangeImg(checkedId);

				}
				System.out.println("点击了checkedId=" + rl.getTextTitle() + rl.getId());

				if (rl.getTextTitle().equals("支付宝支付")) {
					typeTag = 1;
				} else if (rl.getTextTitle().equals("微信钱包支付")) {
					typeTag = 2;
				} else if (rl.getTextTitle().equals("余额支付")) {
					typeTag = 3;
				}

			}
		});
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the visibility and text of the balance label change here; the toggle has no
				// effect on which payment onPay runs.
				if (toggleButton.isChecked()) {
					if (ordersReplace != null && !TextUtils.isEmpty(ordersReplace.getOverallMoney())) {
						balance.setVisibility(View.VISIBLE);
						balance.setText(ordersReplace.getOverallMoney());
					}
				} else {
					balance.setVisibility(View.GONE);
				}
			}
		});
		// Completes the WeChat path, which has no result callback in this class. It is registered
		// right after creation and unregistered in onDestroy.
		paySuccessReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent signIntent) {
				System.out.println("微信代客下单支付成功-----广播接收");
				sendBroadcast(new Intent("UPDATE_OFFLINE_ORDER"));
				finish();
			}
		};
		registerReceiver(paySuccessReceiver, new IntentFilter("PAY_SUCCESS"));

	}

	@Override
	protected void process() {

	}

	/**
	 * Entry point for paying. A typeTag outside 1 to 3 or an empty platform amount stops before
	 * any request is made. For balance, app.info.isPayPassword decides between the set-password
	 * prompt and the password dialog.
	 */
	public void onPay(View v) {

		if (typeTag != 1 && typeTag != 2 && typeTag != 3) {
			Toast.makeText(ctx, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (TextUtils.isEmpty(ordersReplace.getPlatform())) {
				UIUtils.toast(ctx, "支付金额为空!", 3000);
				return;
			}
			System.out.println("可以支付了");
			if (typeTag == 1) {
				ailApply();
			} else if (typeTag == 2) {
				getWeChatOrder();
			} else if (typeTag == 3) {
				if (!app.info.isPayPassword()) {
					prompt();
				} else {
					showDialog();
				}
			}
		}

	}

	/**
	 * Posts the order id to ailApplyForBalance, with the user token in the path. On success it
	 * stores the PayBean in alipayBean before calling alipayRecharge, which reads that field.
	 * Nothing is sent when no network is available.
	 */
	private void ailApply() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://pay.example:8081/souguangApp/ordersReplace/ailApplyForBalance/"
								+ app.info.getToken())
						.appendBody("id", ordersReplace.getId() + "");
				networkTask.doPost(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("代客下单生成支付宝链接==========" + result);
						SingleDataResponse<PayBean> rs = SingleDataResponse.parse(result, PayBean.class);
						// ErrorChecker decides success; when it fails, alipayBean keeps its
						// previous value and no SDK call is made.
						if (ErrorChecker.success(act, rs, true)) {
							alipayBean = rs.data;
							alipayRecharge();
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
						// Clearing the guard here, after success or error alike, allows the next
						// Alipay or balance request.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there. This lets the pay thread's result show toasts and finish the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success broadcasts and finishes. "8000" only toasts and keeps the page open, and any
			// other status toasts a failure and also keeps it open so the user can try again.
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					isRecharge = true;
					sendBroadcast(new Intent("UPDATE_OFFLINE_ORDER"));
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows msg.obj as the check result.
				Toast.makeText(PaymentActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void alipayRecharge() {
		// The amount comes from the server's PayBean, not from ordersReplace.
		String orderInfo = getOrderInfo("支付", "代客下单支付", alipayBean.getMoney());

		// The signature covers the unencoded orderInfo. Only sign is then URL-encoded and
		// appended, giving orderInfo + '&sign="<encoded>"&sign_type="RSA"'.
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw signature is appended unencoded.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result
		// string is posted as SDK_PAY_FLAG for mHandler to parse.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymentActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// Handing the result to the main-thread handler is required because the toasts and
				// finish in handleMessage touch the UI.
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
	 * 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + Keys.PARTNER + "\"";

		// 卖家支付宝账号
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
		orderInfo += "&notify_url=" + "\"" + "https://pay.example:8081/souguangApp" + alipayBean.getAsyncUrl() + "\"";
		System.out.println("Constant.Url.BASE_URL+ alipayBean.getAsyncUrl()------------https://pay.example:8081/souguangApp" + alipayBean.getAsyncUrl());
		// 接口名称， 固定值
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=" + "\"utf-8\"";

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// Example: at 03-15 14:23:05 the prefix is "0315142305". A nextInt of -123456789 gives
		// "0315142305-123456789", which is cut to the first 15 characters, "0315142305-1234".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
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
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with Keys.RSA_PRIVATE through SignUtils; the result has to match the RSA type that
		// getSignType declares.
		return SignUtils.sign(content, Keys.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Posts the order id to wxpayUnifiedOrderForBalance and passes the returned WXOrderInfo to
	 * wxPay. It uses its own guard, networkTaskOne, so it does not block on the Alipay or balance
	 * request.
	 */
	private void getWeChatOrder() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTaskOne == null) {
				networkTaskOne = NetworkTask.create(
						"https://pay.example:8081/souguangApp/ordersReplace/wxpayUnifiedOrderForBalance/" + app.info.getToken()).appendBody("id",
						ordersReplace.getId() + "");
				networkTaskOne.doPost(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("微信代客下单支付余额获取链接" + result + "订单id---" + ordersReplace.getId());
						SingleDataResponse<WXOrderInfo> rs = SingleDataResponse.parse(result, WXOrderInfo.class);
						if (ErrorChecker.success(act, rs, true)) {
							wxPay(rs.data);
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
						networkTaskOne = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}

	/**
	 * Copies prepayId, nonceStr, timeStamp and sign from the server's order into the request;
	 * packageValue is the fixed "Sign=WXPay". The payment outcome does not come back here.
	 */
	private void wxPay(WXOrderInfo order) {
		System.out.println("进入微信wxPay===============");
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
		req.prepayId = order.prepayId;
		req.nonceStr = order.nonceStr;
		req.timeStamp = order.timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = order.sign;
		System.out.println("wxPay====================" + req.appId + "==" + req.partnerId + "==" + req.prepayId + "==" + req.nonceStr + "=="
				+ req.timeStamp + "==" + req.packageValue + "==" + req.sign);
		// The app is registered before sendReq. The returned boolean reports only whether the
		// request was sent, and it is only logged.
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		boolean sent = api.sendReq(req);
		System.out.println("微信pay = " + sent);
	}

	/**
	 * 输入框dialog
	 */
	private void showDialog() {
		// A new dialog is built on every call, and content and the buttons are reassigned to the
		// newest one.
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.my_dialog, null, false);
		content = (EditText) convertView.findViewById(R.id.content);
		content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		content.setHint(new SpannedString("输入支付密码"));
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty password shows a toast and keeps the dialog open.
				if (TextUtils.isEmpty(content.getText().toString())) {
					UIUtils.toast(ctx, "请输入支付密码!", 3000);
					return;
				}
				balancePayment(content.getText().toString());
			}
		});
		cancel_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 余额支付
	 */
	private void balancePayment(String pws) {
		// Posts the order id, the platform amount and the password through doPost2. It shares the
		// networkTask guard with the Alipay request and shows no progress dialog.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask.create("https://pay.example:8081/souguangApp/ordersReplace/balancePay/" + app.info.getToken())
						.appendBody("id", ordersReplace.getId() + "").appendBody("platform", ordersReplace.getPlatform())
						.appendBody("password", pws);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("余额支付===" + result);
						Response rs = Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							UIUtils.toast(ctx, "余额支付成功!", 3000);
							sendBroadcast(new Intent("UPDATE_OFFLINE_ORDER"));
							// Dismisses the password dialog from showDialog before closing the
							// activity.
							dialog.dismiss();
							finish();
						}else{
							// When the server answers 301 with that text, the set-password prompt
							// opens; the password dialog stays open beneath it.
							if(rs.reCode==301 && rs.codeTxt.equals("用户支付密码未设置")){
								prompt();
							}
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {

					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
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
	 * 提示没设置支付密码弹框
	 */
	private void prompt() {
		// show() comes before setContentView on the window, so the custom layout replaces the
		// content of an already shown dialog.
		myDialog = new AlertDialog.Builder(ctx).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_main_info);
		Window window = myDialog.getWindow();
		// Width is two thirds of the screen width and height is two thirds of that width. Example:
		// a 1080-pixel screen gives 720 by 480.
		window.setLayout(UIUtils.getScreenWidth(ctx) * 2 / 3, (UIUtils.getScreenWidth(ctx) * 2 / 3) * 2 / 3);
		final TextView message = (TextView) window.findViewById(R.id.tv_dialog_message);
		message.setText("未设置支付密码，是否立马设置?");
		window.findViewById(R.id.cancel_operation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		window.findViewById(R.id.finished_select).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Opens the password setup screen while this activity stays in place underneath.
				Intent intent = new Intent(ctx, SetPaymentPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	private BroadcastReceiver paySuccessReceiver;

	protected void onDestroy() {
		super.onDestroy();
		// The null check skips unregistering if setEvent never created and registered the
		// receiver.
		if (paySuccessReceiver != null) {
			unregisterReceiver(paySuccessReceiver);
		}
	}
}
