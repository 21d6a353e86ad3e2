/*
 * Resets a seller account's password by phone verification in two steps: the send-code control
 * posts the phone number to request a code, and the submit button posts the phone, code and new
 * password. Both requests share the single networkTask field, so while one is in flight a click on
 * either control does nothing until onTaskDone clears it. After a code is sent, TimeThread counts
 * down once per second and posts messages to handler, which updates the control's label and
 * re-enables it at zero. A successful reset hands the phone number back to the caller as the
 * activity result.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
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

public class ForgetPasswordActivity extends BaseActivity{
	/**
	 * Message codes for handler: CUTDOWN refreshes the remaining-seconds label, and ENABLE ends
	 * the countdown and restores the control.
	 */
	private final static int  CUTDOWN=1;
	private final static int  ENABLE=-1;
	
	private JobnewApplication app;
	private TopBar topBar;
	private TextView tv_send_code;//发送验证码
	private Button btn_submit;//确定
	private EditText et_phone,et_verification_code,et_pws,et_confirm_password;
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Seconds left in the resend countdown; TimeThread decrements it and the ENABLE case resets it
	 * to 60.
	 */
	private int time=60;
	/**
	 * Keeps TimeThread looping; it is set true when a code is sent and set false by the thread
	 * itself once time reaches zero.
	 */
	private boolean flag=false;

	protected int initLayout() {
		return R.layout.forget_password;
	}

	protected void initViews() {
		app=(JobnewApplication) getApplication();
		topBar=(TopBar) this.findViewById(R.id.forget_password_tbr);
		
		
		et_phone=(EditText) this.findViewById(R.id.et_phone);
		tv_send_code=(TextView) this.findViewById(R.id.tv_send_code);
		et_verification_code=(EditText) this.findViewById(R.id.et_verification_code);
		et_pws=(EditText) this.findViewById(R.id.et_pws);
		btn_submit=(Button) this.findViewById(R.id.btn_submit);
		et_confirm_password=(EditText) this.findViewById(R.id.et_confirm_password);
		
		if (progressDialog==null) {
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
	}

	protected void setEvent() {
		tv_send_code.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			public void rightBtnClick() {
			}
			
			public void leftBtnClick() {
				finish();
			}
		});
	}

	protected void process() {
		
	}
	
	/**
	 * Created along with the activity, so TimeThread's messages are handled on the looper of the
	 * thread that built the activity rather than on the counting thread, which lets this code
	 * change the views.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUTDOWN:
				// time is read when the message is handled, so the label shows the current value,
				// for example 59 after the first second.
				tv_send_code.setText("重新发送"+time+"秒");
				
				
				break;
			case ENABLE:
				tv_send_code.setText("获取验证码");
				tv_send_code.setEnabled(true);
				// Resetting to 60 here means the next successful send starts a full 60-second
				// countdown again.
				time=60;
				tv_send_code.setClickable(true);
				break;

			default:
				break;
			}
		}
	};
	
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_send_code:
				//发送验证码
				checkData();
				break;
			case R.id.btn_submit://确定
				checkConfirmResetPassword();
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * 校验手机号码与发送验证码
	 */
	private void checkData(){
		
		// Only an empty value or one shorter than 11 characters is rejected; longer trimmed input,
		// such as 12 digits, passes and is sent as is.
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
	 * 校验确认修改型密码
	 */
	private void checkConfirmResetPassword(){
				
		String phone=et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else if (phone.length()<11) {
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
		}else {
			
			// Fields are checked in screen order and only the first problem is reported, so each
			// click shows at most one toast.
			String codeText=et_verification_code.getText().toString().trim();
			if (TextUtils.isEmpty(codeText)) {
				Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			}else {
				String password=et_pws.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
				}else if (password.length()<6) {
					Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
				}else {
					
					String confirmed_pws=et_confirm_password.getText().toString().trim();
					if (TextUtils.isEmpty(confirmed_pws)) {
						Toast.makeText(ctx, "请输入确认密码!", Toast.LENGTH_SHORT).show();
					}else if(!confirmed_pws.equals(password)){
						Toast.makeText(ctx, "确认密码不一致！", Toast.LENGTH_SHORT).show();
					}else {
						//确认修改密码
						confirmResetPassword(phone,codeText,password);
					}
				
				}
				
				
				
				
			}
			
		}
	}
	
	/**
	 * 确认密码修改
	 * @param phone
	 * @param codeText
	 * @param password
	 */
	private void confirmResetPassword(final String phone,String codeText,String password){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接",Toast.LENGTH_SHORT).show();
		} else {
			// A non-null networkTask means a request from either button is still running, so this
			// click is ignored without any message.
			if (networkTask==null) {
				networkTask=NetworkTask.create("https://api.example:8081/souguangApp/main/confirmResetPassword");
				networkTask.appendBody("phone", phone)
				.appendBody("verificationCode", codeText)
				.appendBody("password", password)
				.appendBody("type", "seller");
				
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("找回密码==================="+result);
						Response rs=Response.parse(result);
						// The activity returns only when ErrorChecker accepts the response;
						// otherwise it stays open with the entered values.
						if (ErrorChecker.success(act, rs, true)) {
							//提示修改密码成功
							UIUtils.toast(ctx, rs.codeTxt, 3000);
							Intent intent = new Intent();
							// LoginActivity reads this phone extra in onActivityResult to prefill
							// its account field.
							intent.putExtra("phone", phone);
							ForgetPasswordActivity.this.setResult(RESULT_OK,intent);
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
						Toast.makeText(ctx, error,Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Clearing the field after every outcome is what allows the next request
						// from either control.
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
	 * 获取验证码
	 * @param phone 手机号
	 */
	private void getCendCode(String phone){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接",Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask==null) {
				// The phone number is sent as a path segment of the URL, and only the type goes in
				// the body.
				networkTask=NetworkTask.create("https://api.example:8081/souguangApp/main/findPassword/" + phone).appendBody("type", "seller");
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("找回密码发送验证码==================="+result);
						Response rs=Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							// The control stays disabled until the handler's ENABLE case, so no
							// second code can be requested during the countdown.
							tv_send_code.setEnabled(false);
							flag=true;
							// A new counting thread is started for each successful send.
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
						Toast.makeText(ctx, error,Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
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
	 * Counts down from time in one-second steps in the background and reports each step to
	 * handler; it stops once time reaches zero because it clears flag itself.
	 */
	private class TimeThread extends Thread{
		 public void run() {
			 System.out.println("线程进入----");
			 while (flag) {
				try {
					
					sleep(1000);
					// Example: starting from 60, after the first sleep time is 59 and CUTDOWN is
					// sent; on the sixtieth pass time becomes 0, ENABLE is sent and the loop ends.
					time--;
					if (time>0) {
						handler.sendEmptyMessage(CUTDOWN);
						
					}else{
						handler.sendEmptyMessage(ENABLE);
						flag=false;
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		 }
	 }


}
