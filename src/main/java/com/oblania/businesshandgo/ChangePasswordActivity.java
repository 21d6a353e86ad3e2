/*
 * Changes either the login password or the payment password after SMS verification, with the
 * "mark" extra choosing the mode: 2 means payment password and hides the old password row, and 1
 * means login password and requires the old one. The send-code link validates the phone and posts
 * it, and on success disables itself and starts a background countdown thread that reports each
 * second to a main-thread Handler. The submit button runs checkData, which validates the fields in
 * order and stops at the first failure with a toast, after which changePassword posts the form.
 * Each request is held in a field that stays non-null while it runs, so repeated taps do nothing
 * until onTaskDone clears it.
 */
package com.oblania.businesshandgo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * @简述 密码修改和重置
 */
public class ChangePasswordActivity extends BaseActivity
{
	private static final String TAG = "ChangePasswordActivity";
	private TopBar topBar;
	private JobnewApplication app;

	private EditText et_phone;
	private EditText et_verification_code;
	private EditText et_password;
	private EditText et_new_password;
	private EditText et_confirm_password;
	private TextView tv_send_code;

	private Button submitBtn;

	private String title;
	private int mark;

	private RelativeLayout password_layout;
	private View password_view;
	@Override
	protected int initLayout()
	{
		return R.layout.change_password;  
	}

	@Override
	protected void initViews()
	{
		app = (JobnewApplication) ctx.getApplicationContext();
		topBar = (TopBar) findViewById(R.id.change_password_topBar);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		password_view = findViewById(R.id.password_view);
		// The dialog is shown in onTaskReady and dismissed in onTaskDone of both requests, so it
		// must exist before any click can start one.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		
		title = getIntent().getStringExtra("title");
		// Defaults to -1 if absent; any value other than 2 keeps the old password row visible and
		// later uses the login password endpoint.
		mark = getIntent().getIntExtra("mark", -1);
	}

	/* 加载进度条 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void setEvent()
	{
		
		et_phone.requestFocus();
		// mark 2: 修改支付密码，无需旧密码
		if (mark == 2)
		{
			password_layout.setVisibility(View.GONE);
			password_view.setVisibility(View.GONE);
		} else
		{
			password_layout.setVisibility(View.VISIBLE);
			password_view.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title))
		{
			topBar.setTitle(title);
		}
		topBar.setTopBarClickListener(new TopBarClickListener()
		{

			@Override
			public void rightBtnClick()
			{
			}

			@Override
			public void leftBtnClick() 
			{
				ChangePasswordActivity.this.finish();
			}
		});
		tv_send_code.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
	}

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
			case R.id.tv_send_code:
				checkPhoneCode();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void process()
	{
	}

	/**
	 * Only rejects phones shorter than 11 characters, so longer or non-digit input is passed on: a
	 * 10-character entry is stopped, while a 12-character one reaches getCendCode.
	 */
	private void checkPhoneCode()
	{
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		} else if (phone.length() < 11)
		{
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
			return;
		} else
		{
			getCendCode(phone);
		}
	}

	private void checkData()
	{

		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(ctx, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		} else if (phone.length() < 11)
		{
			Toast.makeText(ctx, "请输入11位有效手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		String codeText = et_verification_code.getText().toString().trim();
		if (TextUtils.isEmpty(codeText))
		{
			Toast.makeText(ctx, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays empty unless mark is 1, so in other modes the old-password checks are skipped and
		// an empty oldPassword is sent to the login endpoint.
		String original_password = "";
		// mark 1: 修改登录密码，需校验旧密码
		if (mark == 1)
		{
			original_password = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(original_password))
			{
				Toast.makeText(ctx, "请输入正确的旧密码!", Toast.LENGTH_SHORT).show();
				return;
			} else if (original_password.length() < 6)
			{
				Toast.makeText(ctx, "请输入正确的旧密码!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String password = et_new_password.getText().toString().trim();
		if (TextUtils.isEmpty(password))
		{
			Toast.makeText(ctx, "请输入新密码!", Toast.LENGTH_SHORT).show();
			return;
		}else if(password.length() <6)
		{
			Toast.makeText(ctx, "密码小于6位!", Toast.LENGTH_SHORT).show();
			return;
		}
		String confirm_password = et_confirm_password.getText().toString().trim();
		if (TextUtils.isEmpty(confirm_password))
		{
			Toast.makeText(ctx, "请输入确认密码!", Toast.LENGTH_SHORT).show();
			return;
		} else if(confirm_password.length() <6)
		{
			Toast.makeText(ctx, "密码小于6位!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!confirm_password.equals(password))
		{
			Toast.makeText(ctx, "新密码不一致!", Toast.LENGTH_SHORT).show();
			return;
		}
		// In modes other than 1 this compares against the empty old password and never matches,
		// because the new password already has at least 6 characters.
		if (confirm_password.equals(original_password))
		{
			Toast.makeText(ctx, "新旧密码不能一致!", Toast.LENGTH_SHORT).show();
			return;
		}
		changePassword(phone,codeText,original_password,password);

	}

	private NetworkTask networkTaskOne;

	private void changePassword(String phone,String codeText,String original_password,final String password)
	{
		System.out.println("进入重置密码提交");
		if (!CommonUtils.isNetworkAvailable(ctx))
		{
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else
		{
			// A non-null task means a submission is still running, so the tap is ignored until
			// onTaskDone resets the field.
			if (networkTaskOne == null)
			{
				// mark 2 posts to the payment password endpoint without oldPassword, and every
				// other mark posts to the login password endpoint with it; both then add the
				// phone, code and new password.
				if (mark == 2) 
				{
					networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/seller/updatePayPassword/"
							+ app.info.getToken());
				} else
				{
					networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/seller/updatePassWord/"
							+ app.info.getToken());
					networkTaskOne.appendBody("oldPassword", original_password);
					
				}
				networkTaskOne.appendBody("phone", phone);
				networkTaskOne.appendBody("verificationCode", codeText);
				networkTaskOne.appendBody("newPassword", password);
				networkTaskOne.doPost(new NetworkTaskListener()
				{

					@Override
					public void onTaskSuccess(NetworkTask task, String result)
					{
						System.out.println(mark + "重置的密码===================" + result);
						Response rs1 = Response.parse(result);
						if (ErrorChecker.success(act, rs1, true))
						{
							UIUtils.toast(ctx, rs1.codeTxt, 3*1000); 
							// 支付密码不是登录密码，只有登录密码要存下来自动登录用
							if (mark != 2)
							{
								app.info.setPassword(password);
								app.saveData(app.info);
							}
							// The activity closes only when ErrorChecker accepts the response; a
							// rejected response leaves the form open for another try.
							finish();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task)
					{
						if (!progressDialog.isShowing())
						{
							progressDialog.show();
						}
					}

					@Override
					public void onTaskError(NetworkTask task, String error)
					{
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task)
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// Clearing the field here, after success or error alike, is what allows a
						// new submission.
						networkTaskOne = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task)
					{
					}
				});
			}
		}
	}

	private NetworkTask networkTask;

	private void getCendCode(String phone)
	{
		if (!CommonUtils.isNetworkAvailable(ctx))
		{
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else
		{
			if (networkTask == null)
			{
				System.out.println("phone==" + phone);
				networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/sendBindPhoneCode/"
						+ app.info.getToken()).appendBody("phone", phone);
				networkTask.doPost2(new NetworkTaskListener()
				{

					@Override
					public void onTaskSuccess(NetworkTask task, String result)
					{

						System.out.println("重置密码发送验证码===================" + result);
						Response rs1 = Response.parse(result);
						if (ErrorChecker.success(act, rs1, true))
						{
							// The link is disabled only after the server accepts the request, so a
							// failed send can be retried at once; its text first changes on the
							// countdown tick one second later.
							tv_send_code.setEnabled(false);
							flag = true;
							new TimeThread().start();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task)
					{
						if (!progressDialog.isShowing())
						{
							progressDialog.show();
						}
					}

					@Override
					public void onTaskError(NetworkTask task, String error)
					{
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task)
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// Reset on every finish so a new code can be requested once the countdown
						// re-enables the link.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task)
					{
					}
				});
			}
		}
	}

	/**
	 * Keeps TimeThread looping; it is set true before each thread starts and set false by the
	 * thread itself when time runs out.
	 */
	private boolean flag = false;

	/**
	 * Seconds left in the countdown, decremented on the worker thread and reset to 60 by the
	 * ENABLE message on the main thread.
	 */
	private int time = 60;
	private static final int ENABLE = -1;
	private static final int CUTDOWN = 1;
	/**
	 * Created during field initialization with no Looper argument, so it binds to the thread
	 * constructing the activity, and these view updates run there rather than on TimeThread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ENABLE:
				tv_send_code.setText("获取验证码");
				tv_send_code.setEnabled(true);
				time = 60;
				tv_send_code.setClickable(true);
				break;
			case CUTDOWN:

				// Shows the value of time at the moment the message is handled, for example 59
				// after the first second.
				tv_send_code.setText("重新发送" + time + "秒");

				break;
			}
		}

	};

	private class TimeThread extends Thread
	{
		public void run()
		{
			System.out.println("线程进入----");
			while (flag)
			{
				try
				{
					TimeThread.sleep(1000);
					// Starting at 60, the first pass leaves 59 and sends CUTDOWN; the sixtieth
					// pass reaches 0, sends ENABLE and clears flag, which ends the loop.
					time--;
					if (time > 0)
					{
						handler.sendEmptyMessage(CUTDOWN);
					} else
					{
						handler.sendEmptyMessage(ENABLE);
						flag = false;
					}
				} catch (InterruptedException e)
				{
					// An interrupt only prints the stack trace, and the loop continues while flag
					// stays true.
					e.printStackTrace();
				}
			}

		}
	}

}
