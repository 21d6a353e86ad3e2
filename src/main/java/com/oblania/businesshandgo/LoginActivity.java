/*
 * Logs a seller in with account and password and routes to the next screen. The login request is
 * posted once the inputs pass local checks; on success the returned user, with the typed password
 * added, is stored through the application object, and the activity opens either shop setup or the
 * main screen and then finishes. Registration and password recovery are opened for a result, and
 * the phone number they return is written into the account field, as is a phone passed in the
 * launching intent.
 */
package com.oblania.businesshandgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.UserBean;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;

public class LoginActivity extends BaseActivity{
	/**
	 * Request code shared by the register and forgot-password screens; onActivityResult handles
	 * both in the same way.
	 */
	public static final int  REQUEST_DATA = 1;
	private JobnewApplication app;
	private Button btn_submit,forget_password,register;
	private EditText et_user_name,et_password;
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	private String phone;
	
	
	protected int initLayout() {
		return R.layout.login;
	}

	protected void initViews() {
		app=(JobnewApplication) getApplication();
		btn_submit=(Button) this.findViewById(R.id.btn_submit);
		forget_password=(Button) this.findViewById(R.id.forget_password);
		register=(Button) this.findViewById(R.id.register);
		et_user_name=(EditText) this.findViewById(R.id.et_user_name);
		et_password=(EditText) this.findViewById(R.id.et_password);
		if (progressDialog==null) {
			progressDialog=CustomProgressDialog.createDialog(ctx);
			// Dismissing the progress dialog, including when the user closes it, cancels the login
			// request if one is still held.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (networkTask!=null) {
						networkTask.cancel();
					}
					
				}
			});
		}
		// Optional; setEvent prefills the account field with it when it is not empty.
		phone = getIntent().getStringExtra("phone");
	}

	protected void setEvent() {
		
		if (!TextUtils.isEmpty(phone)) {
			
			et_user_name.setText(phone);
			// Places the cursor after the prefilled text.
			et_user_name.setSelection(et_user_name.getText().length());
		}
		
		forget_password.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
	}

	protected void process() {
		
		
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=null;
			boolean useIntent=false;
			switch (v.getId()) {
			case R.id.btn_submit://登录
				checkLoginData();
				break;
              case R.id.register://注册
            	  intent=new Intent(ctx, RegisterActivity.class);
            	  // Opened for a result so that a successful registration can send back a phone
            	  // number to prefill.
            	  startActivityForResult(intent, REQUEST_DATA);
            	  useIntent=false;
            	  break;
              case R.id.forget_password://忘记密码
            	  intent=new Intent(ctx, ForgetPasswordActivity.class);
            	  startActivityForResult(intent,REQUEST_DATA);
            	  useIntent=false;
            	  break;

			default:
				break;
			}
			if (useIntent) {
				startActivity(intent);
			}
			
		}
	};
	
	private void checkLoginData(){
		// The account is only checked for emptiness, while the password must be at least 6
		// characters after trimming.
		String phone=et_user_name.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ctx, "请输入账号!", Toast.LENGTH_SHORT).show();
		}else {
			String password=et_password.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(ctx, "请输入密码!", Toast.LENGTH_SHORT).show();
			}else if (password.length()<6) {
				Toast.makeText(ctx, "密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
			}else {
				getLogin(phone,password);
			}
			
		}
		
		
	}
	
	/**
	 * 登录
	 * @param phone
	 * @param pws
	 */
	private void getLogin(final String phone,final String pws){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接",Toast.LENGTH_SHORT).show();
		} else {
			// While a login is in flight, further taps are ignored until onTaskDone clears
			// networkTask.
			if (networkTask==null) {
				networkTask=NetworkTask.create("https://api.example:8081/souguangApp/main/sellerAppUserLogin");
				networkTask.appendBody("username", phone).appendBody("password", pws);
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("登录返回的信息==="+result);
						SingleDataResponse<UserBean> rs=SingleDataResponse.parse(result,UserBean.class );
						if (ErrorChecker.success(act, rs, true)) {
							
							//保存账号
							rs.data.setPassword(pws);
							app.saveData(rs.data);
							// The setup screen with mark 1 opens when the store is not complete,
							// or when it is complete but isJump is false; only a complete store
							// with isJump true goes to MainActivity.
							if (!app.info.isStoreOver()) {
								Intent intent=new Intent(ctx, SetUpShopActivity.class);
								intent.putExtra("mark", 1);
								startActivity(intent);
							}else {
								if (!app.info.isJump()) {
									Intent intent=new Intent(ctx, SetUpShopActivity.class);
									intent.putExtra("mark", 1);
									startActivity(intent);
								}else {
									Intent intent=new Intent(act, MainActivity.class);
									startActivity(intent);
								}
								
							}
							
							// Finishing removes the login screen, so pressing back on the next
							// screen does not return here.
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
						// The dialog is dismissed here as well as in onTaskDone, and each
						// dismissal also triggers the dismiss listener set in initViews.
						progressDialog.dismiss();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful return that carries an intent is used; a cancelled child screen leaves
		// the field as it was.
		if (requestCode==REQUEST_DATA&&resultCode==RESULT_OK&&data!=null) {
			String phone=data.getExtras().getString("phone");
			System.out.println("phone注册回填==="+phone);
			if (!TextUtils.isEmpty(phone)) {
				et_user_name.setText(phone);
			}
			// The cursor moves to the end even when the returned phone is empty and the text was
			// left unchanged.
			et_user_name.setSelection(et_user_name.getText().length());
		}
	};

}
