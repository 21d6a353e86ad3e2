/*
 * Marks an order as shipped after the user picks a courier company and enters a tracking number.
 * On start, process fetches the courier list, and setData turns it into picker options. Choosing
 * an option in showPickerView fills the company field and records its id in expressId. The button
 * runs checkData, which requires both fields before deliver posts the order id, tracking number
 * and courier id. Each request keeps its own NetworkTask field, which is null while idle, and
 * shares one progress dialog with the other.
 */
package com.oblania.businesshandgo;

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
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ExpressBean;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.view.pickerview.OptionsPickerView;
import com.view.pickerview.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class DeliverGoodsActivity extends BaseActivity {
	private OptionsPickerView pvOptions;
	/**
	 * Picker options built from the fetched courier list; the list order sets the indexes the
	 * picker reports.
	 */
	private ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>(); 
	private  JobnewApplication app;
	/**
	 * networkTask serves the courier fetch and networkTaskOne serves the shipping post; each is
	 * cleared in its onTaskDone.
	 */
	private NetworkTask networkTask,networkTaskOne;
	private TopBar topBar;
	private EditText et_carrier_company,et_card_number;
	private CustomProgressDialog progressDialog = null;
	private Button btn;
	/**
	 * Defaults to -1 when the starting intent carries no "orderId" extra, and is sent as is.
	 */
	private int orderId;
	private int expressId;
	List<ExpressBean> data =  new ArrayList<ExpressBean>();

	@Override
	protected int initLayout() {
		return R.layout.deliver_goods;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.deliver_goods_tbr);
		et_carrier_company = (EditText) findViewById(R.id.et_carrier_company);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		btn = (Button) findViewById(R.id.btn);
		pvOptions=new OptionsPickerView<ProvinceBean>(ctx);
		pvOptions.setCancelable(true);
		if (progressDialog==null) {
        progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		orderId = getIntent().getIntExtra("orderId", -1);
	}

	@Override
	protected void setEvent() {
		et_carrier_company.setOnClickListener(clickListener);
		btn.setOnClickListener(clickListener);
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
		// Courier options are loaded once when the screen starts; the picker holds no options
		// until this request succeeds.
		getExpress();
	}
	 private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int btnId = v.getId();
				switch (btnId) {
				
				case R.id.et_carrier_company:
					showPickerView();
					break;
				
				case R.id.btn:
					checkData();
					break;
				
				}
			}
		};
		
		/**
		 * Opens the picker on the courier that matches the field's current text, e.g. text equal
		 * to the name at position 2 opens at 2; empty text or no match opens at 0.
		 */
		private void showPickerView() {
			//选项选择器  
			 //设置选择的数据
			 pvOptions.setPicker(options1Items);
			 //循环滚动
			 pvOptions.setCyclic(false);
			  int index = 0;
		        if (!TextUtils.isEmpty(et_carrier_company.getText().toString())) {
				for (int i = 0; i < options1Items.size(); i++) {
					if (et_carrier_company.getText().toString().equals(options1Items.get(i).getName())) {
						index = i;
						break;
					}
				}
			}else{
				index = 0;
			}
			 pvOptions.setSelectOptions(index);
			 //设置选择确定按钮
			 pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				 
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						//返回的分别是三个级别的选中位置
						String v = options1Items.get(options1).getName();
						// expressId is set only here, so it stays 0 until a courier is picked from the
						// list.
						expressId= (int) options1Items.get(options1).getId();
						et_carrier_company.setText(v);
					}
				});
			//弹出选项选择器
			 pvOptions.show();
		}
	/**
	 * Checks the company field first and then the tracking number, showing a toast and stopping at
	 * the first empty one.
	 */
	private void checkData() {
		String carrier_company = et_carrier_company.getText().toString().trim();
		if (TextUtils.isEmpty(carrier_company)) {
			Toast.makeText(ctx, "请选择快递公司!", Toast.LENGTH_SHORT).show();
			return;
		}
		String card_number = et_card_number.getText().toString().trim();
		if (TextUtils.isEmpty(card_number)) {
			Toast.makeText(ctx, "请输入快递单号!", Toast.LENGTH_SHORT).show();
			return;
		}else {
			deliver(card_number);
		}
	}
	
	
	private void getExpress() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// A request already in flight makes this call post nothing.
			if (networkTask == null) {
				networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/orders/getExpress")
						.appendBody("token", app.info.getToken());
				networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {					
					ListDataResponse<ExpressBean> rs = ListDataResponse.parse(result, ExpressBean.class);			
					if (ErrorChecker.success(act, rs, true)) {						
						// Keeps the raw list in data, while setData builds the picker options from
						// it.
						data = rs.data;
						setData(rs.data);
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
					// Clearing the field lets a later getExpress call post again.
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
	 * Appends to options1Items without clearing it, so each successful fetch adds its couriers
	 * after any already present.
	 */
	private void setData(List<ExpressBean> data) {
		for (ExpressBean bean : data) {
			options1Items.add(new ProvinceBean(bean.getId(), bean.getName(), null, null));
		}
		
	}
	
	private void deliver(String card_number) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTaskOne == null) {
				// The tracking number is the trimmed text from checkData, and orderId and
				// expressId are sent as decimal strings.
				networkTaskOne = NetworkTask.create("https://api.shop.example:8081/souguangApp/orders/deliver")
						.appendBody("token", app.info.getToken())
						.appendBody("userId", app.info.getId())
						.appendBody("orderId", orderId+"")
						.appendBody("expressNum", card_number)
						.appendBody("expressId", expressId+"");
				networkTaskOne.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {					
					Response rs1 = Response.parse(result);
							
						if (ErrorChecker.success(act, rs1, true)) {
						    UIUtils.toast(ctx, "发货成功", 3000);
							// Broadcasts "UPDATE_ORDER" so order screens can reload before this
							// one closes.
							sendBroadcast(new Intent("UPDATE_ORDER"));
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
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
		            if (progressDialog.isShowing()) {
		                progressDialog.dismiss();
		            }
					// Resetting here lets the user try again after an error.
					networkTaskOne = null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});

				 
			 } 
			
		
		}
	}
}
