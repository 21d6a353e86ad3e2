/*
 * Lets the seller bind an account number to their login by SMS code. The send-code link checks the
 * phone field and posts it with the session token. On success it disables the link and starts
 * TimeThread, which ticks once a second and passes message ids to handler to show the countdown
 * and re-enable the link. The submit button checks the number and the code and posts both; on
 * success it sets the souguang flag on app.info, saves it and closes. Each request is held in its
 * own field while running, so a second tap before onTaskDone does nothing.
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
 * 绑定首逛号
 *
 */
public class BindingHandGoAccountNumberActivity extends BaseActivity
{
	
	private final static String TAG="BindingHandGoAccountNumberActivity";
	private Button submitBtn;
	private TopBar topBar;
	private TextView tv_send_code;
	private JobnewApplication app;
	private EditText et_verification_code,et_phone;
	/**
	 * networkTask carries the code request and networkTaskOne the binding request; each is
	 * non-null only while its request is in flight.
	 */
	private NetworkTask networkTask,networkTaskOne;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Message ids for handler: ENABLE resets the send-code link and CUTDOWN shows the remaining
	 * seconds; -1 and 1 never collide.
	 */
	private static final int ENABLE = -1;// 可点击
	private final static int CUTDOWN = 1;// 递减
	/**
	 * Seconds left in the countdown. TimeThread decrements it before each message, so the first
	 * text shown is 59; handler puts it back to 60 when the count ends.
	 */
	private int time = 60;
	/**
	 * Keeps TimeThread looping. It is set true only after the server accepts a code request, and
	 * cleared once the count reaches zero or the screen is destroyed.
	 */
	private boolean flag=false;

	@Override
	protected int initLayout()
	{
		return R.layout.binding_hand_go_account_number;
	}

	@Override
	protected void initViews()
	{
		// app supplies the session token for both request paths and holds the account info that is
		// updated after binding.
		app=(JobnewApplication)ctx.getApplicationContext();
		topBar = (TopBar) findViewById(R.id.binding_hand_go_account_number_tbr);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		tv_send_code=(TextView) findViewById(R.id.tv_send_code);
		et_verification_code=(EditText) findViewById(R.id.et_verification_code);
		et_phone=(EditText) findViewById(R.id.et_phone);
		// Creates the dialog only once, so both requests show and dismiss the same instance.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent()
	{
		topBar.setTopBarClickListener(new TopBarClickListener()
		{

			@Override
			public void rightBtnClick()
			{

			}

			@Override
			public void leftBtnClick()
			{
				finish();
			}
		});
		tv_send_code.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
	}

	@Override
	protected void process()
	{

	}

	/**
	 * One listener serves both the submit button and the send-code link, choosing the action by
	 * view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_submit:
				checkData();
				break;
			case R.id.tv_send_code://获取验证码
				checkPhoneCode();
				break;
			}
		}
	};
	
	/**
	 * 检查电话号码是否有效
	 */
	private void checkPhoneCode() {
		// Trimmed, so surrounding spaces neither count toward the length nor reach the request.
		String phone=et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else if (phone.length()<11) {
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
		}else {
			getCendCode(phone);
		}
		
	}

	/**
	 * Checks the number before the code, so with a short number and an empty code only the number
	 * toast appears.
	 */
	private void checkData() {
		String phone=et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入首逛号!", Toast.LENGTH_SHORT).show();
		}else if (phone.length()<11) {
			Toast.makeText(ctx, "请输入11位有效首逛号!", Toast.LENGTH_SHORT).show();
		}else {
			String codeText=et_verification_code.getText().toString().trim();
			if (TextUtils.isEmpty(codeText)) {
				Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			}else {
				//绑定首逛号
				sellersouguangNumber(phone,codeText);
			}
		}
	}

	/**
	 * 绑定首逛号
	 * @param phone
	 */
	private void sellersouguangNumber(String phone,String codeText){
		// Nothing is sent while offline; the user only gets a toast.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// Skips the tap while a binding request is still pending.
			if (networkTaskOne==null) {
				// The token goes in the URL path, while the number and code go in the POST body as
				// username and verificationCode.
				networkTaskOne=NetworkTask.create("https://shop.example:8081/souguangApp/seller/sellersouguangNumber/"+app.info.getToken())
						.appendBody("username", phone)
						.appendBody("verificationCode", codeText);
				networkTaskOne.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("绑定首逛号==================="+result);
						Response rs=Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							UIUtils.toast(ctx, rs.codeTxt, 3000);
							// The flag is set in memory and then written through app.saveData
							// before the screen closes, so the bound state outlives this activity.
							app.info.setSouguang(true);//绑定了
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
						Toast.makeText(ctx,error,Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// Clearing the field here is what lets the next submit send again; without
						// it, every later tap would be ignored.
						networkTaskOne=null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}
	}


	/**
	 * 获取验证码
	 * @param phone 
	 */
	private void getCendCode(String phone) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			if (networkTask==null) {
				System.out.println("phone=="+phone);
				networkTask=NetworkTask.create("https://shop.example:8081/souguangApp/seller/sendBindPhoneCode/"+app.info.getToken())
						.appendBody("phone", phone);
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("绑定首逛号发送验证码==================="+result);
						Response rs=Response.parse(result);
						if (ErrorChecker.success(act,rs,true)) {
							// Disabling the link before the countdown starts stops another code
							// request until handler re-enables it.
							tv_send_code.setEnabled(false);
							// flag must be true before start, or run would find it false and end
							// at once.
							flag=true;
							new TimeThread().start();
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
						Toast.makeText(ctx,error,Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						networkTask=null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}
		
	}
	/**
	 * Runs off the main thread, so it never touches views and only sends message ids to handler.
	 * Trace: time 60 becomes 59 after one second and CUTDOWN is sent; after 60 seconds time
	 * reaches 0, ENABLE is sent and flag is cleared, ending the loop.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			System.out.println("线程进入----");
			while (flag) {
				try {
					Thread.sleep(1000);
					time--;
					if (time > 0) {
						handler.sendEmptyMessage(CUTDOWN);
					}else {
						handler.sendEmptyMessage(ENABLE);
						flag=false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		// 界面关闭时结束倒计时线程
		flag=false;
		super.onDestroy();
	}
	/**
	 * Created with no Looper argument on the activity's thread, so the view updates run on the
	 * main thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENABLE:
				tv_send_code.setText("获取验证码");
				tv_send_code.setEnabled(true);
				// Resetting time here makes the next successful code request count down from 60
				// again.
				time=60;
				tv_send_code.setClickable(true);
				break;
			case CUTDOWN:
				// Reads the shared time field, which TimeThread has already decremented for this
				// tick.
				tv_send_code.setText("重新发送"+time+"秒");
				break;

			default:
				break;
			}
		};
	};
}
