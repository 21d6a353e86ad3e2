/*
 * Lets the user pay a service fee, passed in as a serialized ServicePay extra, by Alipay, WeChat
 * or account balance. setEvent shows the price, tracks the chosen method in typeTag from the radio
 * buttons' titles, and registers a receiver for the "PAY_SUCCESS" broadcast. onPay then dispatches
 * on typeTag. The Alipay and WeChat paths first ask the server for order data (a PayBean or
 * WXOrderInfo) keyed by the order id and session token, then hand it to the matching SDK; the
 * balance path posts a password typed into a dialog. Each success path sets RESULT_OK and
 * finishes, whether it is signalled by the Alipay handler, the balance response or the broadcast.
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
import com.oblania.bean.PayBean;
import com.oblania.bean.ServicePay;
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

public class ServicePayActivity extends BaseActivity {
	/** 首页-我的 - 申请支付*/
	private TopBar topBar;
	private JobnewApplication app;
	private ServicePay servicePay;
	private Activity act;
	private NetworkTask networkTask;
	private NetworkTask networkTaskOne;
	private CustomProgressDialog progressDialog = null;
	public PayRadioGroup genderGroup;
	private TextView platform;
	private TextView confirm_payment_amount;
	private TextView balance;
	public PayRadioButton p1;
	public PayRadioButton p2;
	public PayRadioButton p3;
	private ToggleButton toggleButton;
	private PayBean alipayBean;
	private LayoutInflater inflater;
	private Button cancel_button;
	private Button confirm_button;
	private EditText content;
	private Dialog dialog;
	private AlertDialog myDialog=null;
	/** 广播的监听接收*/
	private BroadcastReceiver paySuccessReceiver;
	/**
	 * Static, so the value outlives this activity instance; in this class only the Alipay "9000"
	 * branch sets it to true, and nothing here resets it.
	 */
	public static boolean isRecharge=false; //用于判断是否支付成功
	/**
	 * Starts at 1, so Alipay is the method used if the user never touches the radio group.
	 */
	int typeTag=1;  //选择支付方式（typeTag=1，支付宝支付；typeTag=2，微信钱包支付；typeTag=3，余额支付）
	
	/**
	 * Message codes for mHandler; only SDK_PAY_FLAG is sent from this class.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/*****微信支付*****/
	private IWXAPI api;

	@Override
	protected int initLayout() {
		return R.layout.payment;
	}

	@Override
	protected void initViews() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(ServicePayActivity.this, "YOUR_WX_APP_ID");
		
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
		
		// Can be null if the activity is started without this extra; setEvent checks for null
		// before rendering the price.
		servicePay = (ServicePay) getIntent().getSerializableExtra("servicePay");
		// One progress dialog is shared by the Alipay and WeChat requests: each shows it in
		// onTaskReady and dismisses it in onTaskDone.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		
	}

	@Override
	protected void setEvent() {
		if(servicePay != null && !TextUtils.isEmpty(servicePay.getPrice())){
			// Html.fromHtml turns the font tag into a colored span, so only the price is
			// highlighted and the surrounding words keep the default color.
			String sb = "确认申请支付"+"<font color='#FFA922'>"+servicePay.getPrice()+"</font>"+"RMB";
			platform.setText(Html.fromHtml(sb));

			String m = "确认支付"+"<font color='red'>￥"+servicePay.getPrice()+"</font>";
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
		genderGroup
			.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(PayRadioGroup group, int checkedId) {
					// The checked button is looked up by id so its title can be read. Each child
					// then gets setChangeImg with checkedId to update its own image. The cast in
					// the loop assumes every child of the group is a PayRadioButton.
					int radioButtonId = group.getCheckedRadioButtonId();
					PayRadioButton rl = (PayRadioButton) findViewById(radioButtonId);
					System.out.println("group.getChildCount()"+group.getChildCount());
					for(int i=0;i<group.getChildCount();i++){
						((PayRadioButton)group.getChildAt(i)).setChangeImg(checkedId);
					}
					System.out.println("点击了checkedId="+rl.getTextTitle()+rl.getId());

					// The method is chosen by the visible title text, not by view id, so a title
					// that matches none of the three strings leaves typeTag at its previous value.
					if(rl.getTextTitle().equals("支付宝支付")){
						typeTag = 1;
					}else if(rl.getTextTitle().equals("微信钱包支付")){
						typeTag = 2;
					}else if(rl.getTextTitle().equals("余额支付")){
						typeTag = 3;
					}
				}
			});
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only shows or hides the balance text; it does not change typeTag or
				// which payment path onPay takes.
				if(toggleButton.isChecked()){  //开
					if(servicePay != null && !TextUtils.isEmpty(servicePay.getOverallMoney())){
						balance.setVisibility(View.VISIBLE);
						balance.setText(servicePay.getOverallMoney());
					}
				}else{ //关
					balance.setVisibility(View.GONE);
				}
			}
		});
		
		// The log text ties this broadcast to WeChat payment success. It reports RESULT_OK to the
		// caller exactly as the Alipay and balance paths do. It is registered right below and
		// unregistered in onDestroy.
		paySuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("微信申请支付成功-----广播接收");
				Intent resultIntent = new Intent();
				act.setResult(RESULT_OK, resultIntent);
				finish();
			}
		};
		registerReceiver(paySuccessReceiver, new IntentFilter("PAY_SUCCESS"));
		
	}

	@Override
	protected void process() {

	}
    /**
     * （支付剩余金额）
     * @param view
     */
	@SuppressWarnings("static-access")
	public void onPay(View view) {
		if(typeTag!=1 && typeTag!=2 && typeTag!=3){
			Toast.makeText(ctx, "请选择支付方式", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(servicePay.getPrice())){
			UIUtils.toast(ctx, "支付金额为空!", 3000);
		}else{
			System.out.println("可以支付了");
		    // Each branch only starts an asynchronous flow; the outcome is handled later, in
		    // network callbacks, mHandler or the broadcast receiver.
		    if (typeTag == 1){
		    	ailApply();
		        return;
		      }else if (typeTag == 2){
		    	//调用后台微信生成预支付订单
		    	getWeChatOrder();
		        return;
		      }else if (typeTag == 3){
		        showDialog();
		        return;
		      }
			return;
		}
		
	}
	/********************************************************支付宝充值**********************************************************/
    /**
     * （申请支付宝支付）
     */
    private void ailApply() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// The field doubles as an in-flight guard: taps while a request is pending do nothing,
			// because only onTaskDone clears it. balancePayment uses the same field, so an Alipay
			// request and a balance request never run together.
			if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://shop.example:8081/souguangApp/technology/ailApplyForTechnology/"+ app.info.getToken()).appendBody("id", servicePay.getId()+"");

				networkTask.doPost(new NetworkTaskListener() {

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTask = null;
					}

					@Override
					public void onTaskError(NetworkTask task,String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskSuccess(NetworkTask task,String result) {
						System.out.println("申请生成支付宝链接=========="+result);
						SingleDataResponse<PayBean> rs = SingleDataResponse.parse(result,PayBean.class);
						// alipayBean is stored only when ErrorChecker accepts the response,
						// because getOrderInfo reads the trade number and notify path from it.
						if (ErrorChecker.success(act, rs, true)) {
							alipayBean = rs.data;
							alipayRecharge();
						}
					}

				});
			}
		}
    }
	

  /******************************************************* 支付宝支付**********************************************************/
    
    /**
     * 支付宝充值
     */
	private void alipayRecharge() {
		// 订单
		String orderInfo =getOrderInfo("支付", "申请支付", alipayBean.getMoney());

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// If encoding fails, the exception is only printed and the unencoded signature goes into
		// payInfo.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"+ getSignType();

		// PayTask.pay blocks until the Alipay flow returns a result string, so it runs on its own
		// thread, and the result is posted to mHandler so the UI work happens back on the main
		// thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ServicePayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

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
	 * 异步通知处理
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// mHandler is created with the activity's thread, so this switch runs on the UI thread
			// and may show toasts and call finish.
			switch (msg.what) {
			// 支付
			case SDK_PAY_FLAG: {
				// PayResult splits the raw SDK string; only the status decides which branch runs.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ServicePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					isRecharge=true;
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(ServicePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// On any other status the activity stays open, so the user can retry or pick
					// another method.
					Toast.makeText(ServicePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ServicePayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + Keys.PARTNER + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Keys.SELLER + "\"";

		// 商户网站唯一订单号（不确定）
		orderInfo += "&out_trade_no=" + "\"" + alipayBean.getPaySerialNumber() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "https://shop.example:8081/souguangApp" + alipayBean.getAsyncUrl() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The result is quoted key="value" pairs joined by "&", for example
		// partner="…"&seller_id="…"&out_trade_no="…". alipayRecharge then appends
		// &sign="…"&sign_type="RSA". The trade number and notify path come from alipayBean, so it
		// must be set before this is called.
		return orderInfo;
	}
	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 */
	public String getOutTradeNo() {
		// The key is a 10-character MMddHHmmss stamp followed by a random int, cut to 15
		// characters. For example "0312140530" + "-12345678" gives "0312140530-1234". nextInt can
		// be negative, which puts a minus sign in the key.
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
	 */
	public String sign(String content) {
		// Signs with the RSA private key constant held in Keys; alipayRecharge URL-encodes the
		// result before adding it to payInfo.
		return SignUtils.sign(content, Keys.RSA_PRIVATE);
	}
	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/********************************************************微信支付**********************************************************/
	private void getWeChatOrder() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// Same in-flight guard as networkTask, but on its own field, so a WeChat request can
			// overlap an Alipay or balance request.
			if (networkTaskOne == null) {
				networkTaskOne = NetworkTask
						.create("https://shop.example:8081/souguangApp/technology/wxpayUnifiedOrderForTechnology/"+ app.info.getToken()).appendBody("id", servicePay.getId()+""); //id -- 订单id

				networkTaskOne.doPost(new NetworkTaskListener() {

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

					@Override
					public void onTaskError(NetworkTask task,String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskSuccess(NetworkTask task,String result) {
						System.out.println("微信申请支付余额获取链接"+result+"订单id---"+servicePay.getId());
						SingleDataResponse<WXOrderInfo> rs = SingleDataResponse.parse(result,WXOrderInfo.class);
						if (ErrorChecker.success(act, rs, true)) {
						    // The server supplies prepayId, nonceStr, timeStamp and sign; wxPay
						    // adds only the fixed app id, partner id and package value.
						    wxPay(rs.data);
						}
					}

				});
			}
		}
	}
	
		/** 微信支付方式
		 * @param wxOrderInfo 
		 */
		private void wxPay(WXOrderInfo wxOrderInfo)
		{
			System.out.println("进入微信wxPay===============");
			PayReq request = new PayReq();
			request.appId = "YOUR_WX_APP_ID";
			request.partnerId = "YOUR_WX_PARTNER_ID";
			request.prepayId= wxOrderInfo.prepayId;
			request.nonceStr= wxOrderInfo.nonceStr;
			request.timeStamp= wxOrderInfo.timeStamp;
			// A fixed string, not server data; the server's sign must have been computed over this
			// same value.
			request.packageValue = "Sign=WXPay";
			request.sign= wxOrderInfo.sign;
			System.out.println("wxPay===================="+request.appId+"=="+request.partnerId+"=="+request.prepayId+"=="+request.nonceStr+"=="+request.timeStamp+"=="+request.packageValue+"=="+request.sign);

			// The app id is registered before sendReq. The returned boolean is only logged, and
			// completion is picked up by the PAY_SUCCESS receiver rather than here.
			api.registerApp("YOUR_WX_APP_ID");
			boolean b = api.sendReq(request);
			 System.out.println("微信pay = " + b);
			
		}
		
	private void showDialog() {
		// A new Dialog is built on each call and kept in the dialog field, which balancePayment's
		// success callback dismisses.
		dialog = new Dialog(ctx,R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.my_dialog, null, false);
		content = (EditText) convertView.findViewById(R.id.content);
		// The password variation masks the typed characters.
		content.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		content.setHint(new SpannedString("输入支付密码"));
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView
				.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and keeps the dialog open; otherwise the text is
				// sent exactly as typed.
				if (TextUtils.isEmpty(content.getText().toString())) {
					UIUtils.toast(ctx, "请输入支付密码!", 3000);
				} else {
					//提交后台
					balancePayment(content.getText().toString());
	
				}

			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
    /**
     * 余额支付（申请支付）
     * @param pws 支付密码
     */
	private void balancePayment(String pws) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// Shares networkTask with the Alipay flow, so while either request is pending this one
			// is silently skipped. It uses doPost2 and never touches the progress dialog.
			if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://shop.example:8081/souguangApp/technology/balancePay/"+ app.info.getToken()).appendBody("id", servicePay.getId()+"").appendBody("price", servicePay.getPrice()).appendBody("password", pws); //id -- 订单id  price -- 金额（元）
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
					}

					@Override
					public void onTaskError(NetworkTask task,String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						
					}

					@Override
					public void onTaskSuccess(NetworkTask task,String result) {
						System.out.println("余额支付==="+result);
						Response rs = Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							UIUtils.toast(ctx, "余额支付成功!", 3000);
							// dialog is set here because balancePayment is reached only from
							// showDialog's confirm button.
							dialog.dismiss();
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}else{
						   // Server code 301 with this exact message means no payment password
						   // exists, so prompt offers to set one. Other failures are left to
						   // ErrorChecker, which was called with true as its third argument.
						   if(rs.reCode == 301 && rs.codeTxt.equals("用户支付密码未设置")){
						      prompt();
						   }
						}
					}

				});
			}
		}
		
	}
	
	/**
	 * 提示信息对话框
	 */
	private void prompt() {
		myDialog = new AlertDialog.Builder(ctx).create();
		// The dialog is shown before its window content and size are replaced with the custom
		// layout.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_main_info);
		Window window = myDialog.getWindow();
		// The width is two thirds of the screen width and the height two thirds of that width; on
		// a 1080 px wide screen that is 720 by 480.
		window.setLayout(UIUtils.getScreenWidth(ctx) * 2 / 3,(UIUtils.getScreenWidth(ctx) * 2 / 3 * 2 / 3));
		TextView prompt = (TextView) window.findViewById(R.id.tv_dialog_message);
		prompt.setText("未设置支付密码，是否立马设置?");
		View cancel = window.findViewById(R.id.cancel_operation);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		View finished = window.findViewById(R.id.finished_select);
		finished.setOnClickListener(new View.OnClickListener() {//设置支付密码
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The password dialog from showDialog is still open underneath, so after setting a
				// password the user can return and confirm again.
				Intent intent = new Intent(ctx, SetPaymentPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setEvent; the null check covers an activity destroyed
        // before setEvent created the receiver.
        if(paySuccessReceiver != null){
           unregisterReceiver(paySuccessReceiver);
        }
    }
}
