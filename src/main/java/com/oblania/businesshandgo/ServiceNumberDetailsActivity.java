/*
 * Fetches one record for the current user and shows its extension number in a text view. The
 * request URL carries the session token from the application object as its last path segment, and
 * no body parameters are sent. A progress dialog is shown in onTaskReady and closed in onTaskDone.
 * onTaskDone also clears networkTask, so a later call can send again.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ServiceNumber;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class ServiceNumberDetailsActivity extends BaseActivity {

	private TopBar topBar;
	private TextView service_number;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Non-null only while a request is pending; a call to districtstoredetil made meanwhile sends
	 * nothing.
	 */
	private NetworkTask networkTask;
	@Override
	protected int initLayout() {
		return R.layout.service_number_details;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) ctx.getApplicationContext();
		topBar = (TopBar) findViewById(R.id.service_number_details_tbr);
		service_number = (TextView) findViewById(R.id.service_number);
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

	
	}

	@Override
	protected void process() {
		districtstoredetil();
	}
	private void districtstoredetil(){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx,"无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			if (networkTask == null) {
				networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/seller/districtstoredetil/"+app.info.getToken());
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("获取绑定业务编号详情==================="+result);
						SingleDataResponse<ServiceNumber> rs = SingleDataResponse.parse(result, ServiceNumber.class);
						if (ErrorChecker.success(act, rs, true)) {
							// A null or empty extension number leaves the text view showing
							// whatever the layout set.
							if(!TextUtils.isEmpty(rs.data.getExtendNum())){
								service_number.setText(rs.data.getExtendNum());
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
						// A failed request only shows the error text; the number view is left
						// unchanged.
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
	}

}
