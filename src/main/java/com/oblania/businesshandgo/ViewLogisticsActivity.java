/*
 * Shows the tracking record for one shipment. process posts the com, no and orderId extras with
 * the session token to getLogistics once, and a successful reply is parsed into a LogisticsBean.
 * setData then fills the company, status and number fields and hands the trace list to the
 * adapter.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.ViewLogisticsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.LogisticsBean;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

public class ViewLogisticsActivity extends BaseActivity {

	private TopBar tbr;
	private PullToRefreshAndLoadMoreListView listView;
	private TextView status;
	private TextView company;
	private TextView noText;
	
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	/**
	 * Together with no and orderId, read from the intent and sent unchanged in the request.
	 */
	private String com;
	private String no;//物流单号
	private String orderId;
	private LayoutInflater inflater;
	private ViewLogisticsAdapter adapter;
	
	@Override
	protected int initLayout() {
		return R.layout.view_logistics;
	}
	
	@Override
	protected void initViews() {
		app = (JobnewApplication) ctx.getApplicationContext();
		inflater=LayoutInflater.from(this);
		tbr = (TopBar) findViewById(R.id.order_tracking_tbr);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.view_logistics_prl);
		status = (TextView) findViewById(R.id.status);
		company = (TextView) findViewById(R.id.company);
		noText = (TextView) findViewById(R.id.no);
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		com=getIntent().getStringExtra("com");
		no=getIntent().getStringExtra("no");
		orderId=getIntent().getStringExtra("orderId");
	}

	@Override
	protected void setEvent() {
		tbr.setTopBarClickListener(new TopBarClickListener() {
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
		// The adapter is attached before the request so setData can fill it when the reply
		// arrives.
		adapter = new ViewLogisticsAdapter(ctx);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getOrderProgressTrace(com,no);
	}

	private void getOrderProgressTrace(String com,String no) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
        	// Only one request at a time: the task is cleared in onTaskDone.
        	if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://api.example:8081/souguangApp/orders/getLogistics")
						.appendBody("token", app.info.getToken())
						.appendBody("com", com)
						.appendBody("orderId", orderId)
						.appendBody("no", no);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTask = null;
					}
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("根据物流单号获取物流列表==="+ result);
						SingleDataResponse<LogisticsBean> rs = SingleDataResponse.parse(result, LogisticsBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							setData(rs.data);
						}
					}
					@Override
					public void onTaskCanceled(NetworkTask task) {}
					@Override
					public void onTaskError(NetworkTask task, String error) {
						// The dialog is closed by onTaskDone, not here.
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}
				});
			}
        }
	}
	
	/**
	 * An empty company or number blanks its field; status 0 and 1 pick their labels, and any other
	 * value leaves the status text unchanged.
	 */
	private void setData(LogisticsBean data){
		if (!TextUtils.isEmpty(data.getCompany())) {
			company.setText(data.getCompany());
		} else {
			company.setText("");
		}
		if (data.getStatus()==0) {
			status.setText("运输中 ");
		} else if (data.getStatus()==1) {
			status.setText("已签收");
		}		
		if (!TextUtils.isEmpty(data.getNo())) {
			noText.setText(data.getNo());
		} else {
			noText.setText("");
		}
		// A missing or empty list keeps the adapter's earlier data; the adapter is notified either
		// way.
		if (data.getList()!=null&&data.getList().size()>0) {
			adapter.data = data.getList();
		}
		adapter.notifyDataSetChanged();
	}
}
