/*
 * Binds a business number to the seller's account. The submit button rejects empty input, then
 * sellerdistrictstore posts the number, with the session token in the URL path, and shows a
 * progress dialog while it runs. When ErrorChecker accepts the parsed response, the server's text
 * is toasted, app.info is flagged with setDistrictStore(true) and saved, and the screen closes.
 * Otherwise the screen stays open for another try.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 *绑定业务编号
 *
 */
public class BindingServiceNumberActivity extends BaseActivity
{

	private Button submitBtn;
	private TopBar topBar;
	private EditText et_service_number;
	/**
	 * Non-null only while a request is running; onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	private JobnewApplication app;

	@Override
	protected int initLayout()
	{
		return R.layout.binding_service_number;
	}

	@Override
	protected void initViews()
	{
		app=(JobnewApplication)ctx.getApplicationContext();
		topBar = (TopBar) findViewById(R.id.binding_service_number_tbr);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		et_service_number=(EditText) findViewById(R.id.et_service_number);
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
		submitBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Trimmed, so input of only spaces counts as empty and is never sent.
				String extendNum=et_service_number.getText().toString().trim();
				if (TextUtils.isEmpty(extendNum)) {
					Toast.makeText(ctx, "请输入业务编号!", Toast.LENGTH_SHORT).show();
				}else {
					sellerdistrictstore(extendNum);
				}
			}	
		});
	}

	@Override
	protected void process()
	{

	}

	/**
	 * 绑定业务编号
	 * @param extendNum 业务编号
	 */
	private void sellerdistrictstore(String extendNum){
		System.out.println("编号extendNum==================="+extendNum);
		// When offline, nothing is posted and the user gets a toast.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// A tap while a request is pending sends nothing.
			if (networkTask==null) {
				networkTask=NetworkTask.create("https://shop.example:8081/souguangApp/seller/sellerdistrictstore/"+app.info.getToken())
						.appendBody("extendNum", extendNum);
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("绑定业务编号==================="+result);
						Response rs=Response.parse(result);
						// The success branch alone updates and saves the flag; a rejected response
						// leaves app.info unchanged.
						if (ErrorChecker.success(act, rs, true)) {
							UIUtils.toast(ctx, rs.codeTxt, 3000);
							app.info.setDistrictStore(true);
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
						// Clearing the field here lets a later submit post again, even after an
						// error.
						networkTask=null;
					}
					
					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
				});
			}
		}
	}

}
