/*
 * Shows the details of one withdrawal record. initViews reads the record id, and process calls
 * getWithdrawDetail, which posts it to the server with the user's token in the URL path. A
 * successful reply is parsed into a PresentParticulars object and passed to initData, which fills
 * the five text views. The back button in the top bar closes the screen.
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
import com.oblania.bean.PresentParticulars;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class PresentParticularsActivity extends BaseActivity {
	private TopBar topBar;
	private TextView amount_of_money, type, time, transaction_number,
			estimated_time;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	private JobnewApplication app;
	/**
	 * Record id from the "id" extra, -1 when the extra is absent; it is sent as the orderid body
	 * field.
	 */
	private int id;

	@Override
	protected int initLayout() {
		return R.layout.present_particulars;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.present_particulars_tbr);
		amount_of_money = (TextView) findViewById(R.id.amount_of_money);
		type = (TextView) findViewById(R.id.type);
		time = (TextView) findViewById(R.id.time);
		transaction_number = (TextView) findViewById(R.id.transaction_number);
		estimated_time = (TextView) findViewById(R.id.estimated_time);
		id = getIntent().getIntExtra("id",-1);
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
		getWithdrawDetail();
	}

	// 获取提现详情
	private void getWithdrawDetail() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Skips the call while a request is running; onTaskDone clears networkTask afterwards.
			if (networkTask == null) {
				System.out.println("提现id=="+id);
				// The token goes in the URL path and the record id in the POST body.
				networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/balanceDetail/"+app.info.getToken()).appendBody("orderid", id+"");
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("提现详情===" + result);
						SingleDataResponse<PresentParticulars> rs = SingleDataResponse
								.parse(result, PresentParticulars.class);
						// Views are filled only when ErrorChecker accepts the parsed reply.
						if (ErrorChecker.success(act, rs, true)) {
							initData(rs.data);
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
	 * Each field falls back to an empty string when its value is null or empty, so no layout text
	 * is left showing; the amount gets a yuan sign, so "100.00" shows as "￥100.00".
	 */
	private void initData(PresentParticulars data) {
		if (!TextUtils.isEmpty(data.getBalance())) {
			amount_of_money.setText("￥" + data.getBalance());
		} else {
			amount_of_money.setText("");
		}
		if (!TextUtils.isEmpty(data.getType())) {
			type.setText(data.getType());
		} else {
			type.setText("");
		}
		if (!TextUtils.isEmpty(data.getDate())) {
			time.setText(data.getDate());
		} else {
			time.setText("");
		}
		if (!TextUtils.isEmpty(data.getOrderNumber())) {
			transaction_number.setText(data.getOrderNumber());
		} else {
			transaction_number.setText("");
		}
		if (!TextUtils.isEmpty(data.getEndDate())) {
			estimated_time.setText(data.getEndDate());
		} else {
			estimated_time.setText("");
		}
	}
}
