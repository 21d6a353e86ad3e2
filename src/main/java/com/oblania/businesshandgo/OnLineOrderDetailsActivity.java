/*
 * Loads one online order by the "orderId" intent extra and fills the detail screen from it.
 * process() sets up a display-only item list and calls getOrderDetail, which posts the token, type
 * "store", the user id and the order id. A parsed non-null result is kept in orderDetails and
 * drawn by setData. The click listener shared by the logistics and contact areas reads
 * orderDetails, so taps do nothing until that request has succeeded. The top bar's right button
 * opens the message screen and the left one closes this one.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.OrderDetailsInCommodityAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OrderDetails;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.DateUtils;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;

/**
 * 线上订单详情
 *
 */
public class OnLineOrderDetailsActivity extends BaseActivity {
	private TopBar tbr;
	private TextView order_number;
	private TextView order_status;
	private TextView logistics;
	private TextView time;
	private TextView name;
	private TextView phone;
	private TextView address;
	private TextView buyer_message;
	private TextView total;
	private TextView postage;
	private TextView actual_payment_amount;
	private TextView integral;
	private TextView creation_time;
	private TextView delivery_time;
	private TextView storeName;
	private RelativeLayout logistics_layout;
	private LinearLayout view_logistics_layout;
	private LinearLayout contact_layout;
	private ExpandableHeightListView listView;
	private OrderDetailsInCommodityAdapter commodityAdapter;
	/**
	 * Non-null only while the detail request is running, so repeat calls are dropped until
	 * onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog=null;
	private String orderId;
	/**
	 * Null until a detail request succeeds; clickListener returns early while it is null.
	 */
	private OrderDetails orderDetails;
	@Override
	protected int initLayout() {
		return R.layout.online_order_details;
	}

	@Override
	protected void initViews() {
		app=(JobnewApplication) getApplication();
		tbr=(TopBar) findViewById(R.id.online_order_details_tbr);
		logistics_layout=(RelativeLayout) findViewById(R.id.logistics_layout);
		view_logistics_layout=(LinearLayout) findViewById(R.id.view_logistics_layout);
		contact_layout=(LinearLayout) findViewById(R.id.contact_layout);
		order_number=(TextView) findViewById(R.id.order_number);
		order_status=(TextView) findViewById(R.id.order_status);
		logistics=(TextView) findViewById(R.id.logistics);
		time=(TextView) findViewById(R.id.time);
		name=(TextView) findViewById(R.id.name);
		phone=(TextView) findViewById(R.id.phone);
		address=(TextView) findViewById(R.id.address);
		buyer_message=(TextView) findViewById(R.id.buyer_message);
		total=(TextView) findViewById(R.id.total);
		postage=(TextView) findViewById(R.id.postage);
		actual_payment_amount=(TextView) findViewById(R.id.actual_payment_amount);
		integral=(TextView) findViewById(R.id.integral);
		creation_time=(TextView) findViewById(R.id.creation_time);
		delivery_time=(TextView) findViewById(R.id.delivery_time);
		storeName=(TextView) findViewById(R.id.storeName);
		listView=(ExpandableHeightListView) findViewById(R.id.listview);
		listView.setExpanded(true);
		if (progressDialog == null) {
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
		// Null when the starting intent has no "orderId" extra.
		orderId=getIntent().getStringExtra("orderId");
		System.out.println("订单id==="+orderId);
	}

	@Override
	protected void setEvent() {
		logistics_layout.setOnClickListener(clickListener);
		view_logistics_layout.setOnClickListener(clickListener);
		contact_layout.setOnClickListener(clickListener);
		tbr.setTopBarClickListener(new TopBarClickListener(){

			@Override
			public void rightBtnClick() {
				// Opens the message screen and leaves this one on the back stack.
				Intent intent=new Intent(ctx, MessageActivity.class);
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
        	
        });
		
	}

	@Override
	protected void process() {
		commodityAdapter=new OrderDetailsInCommodityAdapter(ctx);
		commodityAdapter.setState(-1);
		listView.setAdapter(commodityAdapter);
		// The item rows only display goods; they take no clicks.
		listView.setEnabled(false);
		listView.setClickable(false);
        getOrderDetail();
	}
	
    /**
     * 获取线上这订单详情
     */
    private void getOrderDetail(){
    	// Without a network the request is not retried; the screen stays empty until it is opened
    	// again.
    	if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			//网络加载
			networkTask = NetworkTask.create("https://shop-api.example:8081/souguangApp/orders/getOrderById").
					      appendBody("token", app.info.getToken()).
					      appendBody("type","store").
					      appendBody("userId", app.info.getId()).
					      appendBody("orderId", orderId);
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取订单详情==="+result);
					SingleDataResponse<OrderDetails> rs = SingleDataResponse.parse(result, OrderDetails.class);
					if (ErrorChecker.success(act, rs, true)) {
						if (rs.data!= null ) {
							// Stored before drawing so the click listener can use the same object.
							orderDetails=rs.data;
							setData(rs.data);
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
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Clearing the field lets a later getOrderDetail call send again.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
    	
    }
    
    /**
     * Each text field is set to its value or to an empty string, so a missing value never shows
     * text from the layout.
     */
    private void setData(OrderDetails data){
    	//线上订单编号
    	if (!TextUtils.isEmpty( data.getOrderNum())) {
    		order_number.setText(data.getOrderNum());
		}else {
			order_number.setText("");
		}
    	//订单状态
    	if (!TextUtils.isEmpty( data.getOrderStatus())) {
    		// Only these three statuses have labels; any other non-empty status leaves the status
    		// text as it was.
    		if (data.getOrderStatus().equals("paying")) {
    			order_status.setText("待付款");
			}else if (data.getOrderStatus().equals("delivery")) {
				order_status.setText("待发货");
			}else if (data.getOrderStatus().equals("takeDelivery")) {
				order_status.setText("待收货");
			}
    		
		}else {
			order_status.setText("");
		}
    	//服务的物流备注
    	if (data.getLogisticsVo()!=null&&data.getLogisticsVo().getList()!=null&&data.getLogisticsVo().getList().size()>0) {
    		if (!TextUtils.isEmpty( data.getLogisticsVo().getList().get(0).getRemark())) {
    			logistics.setText(data.getLogisticsVo().getList().get(0).getRemark());
    		}else {
    			logistics.setText("");
    		}
    		if (!TextUtils.isEmpty( data.getLogisticsVo().getList().get(0).getDatetime())) {
    			time.setText(data.getLogisticsVo().getList().get(0).getDatetime());
    		}else {
    			time.setText("");
    		}
		}
    	if (!TextUtils.isEmpty( data.getDeliver())) {
    		name.setText(data.getDeliver());
		}else {
			name.setText("");
		}
    	//电话
    	if (!TextUtils.isEmpty( data.getBuyerphone())) {
    		phone.setText(data.getBuyerphone());
		}else {
			phone.setText("");
		}
    	//地址
    	if (!TextUtils.isEmpty( data.getAddress())) {
    		address.setText(data.getAddress());
		}else {
			address.setText("");
		}
    	//买家留言
    	if (!TextUtils.isEmpty( data.getMessage())) {
    		buyer_message.setText(data.getMessage());
		}else {
			buyer_message.setText("");
		}
    	//订单总金额
    	if (!TextUtils.isEmpty( data.getTotal())) {
    		// Amounts are shown as sent with a yuan sign in front, for example "12.50" becomes
    		// "￥12.50".
    		total.setText("￥"+data.getTotal());
		}else {
			total.setText("");
		}
    	//邮费
    	if (!TextUtils.isEmpty( data.getPostage())) {
    		postage.setText("￥"+data.getPostage());
		}else {
			postage.setText("");
		}
    	//实付款
    	if (!TextUtils.isEmpty( data.getTotal())) {
    		actual_payment_amount.setText("￥"+data.getTotal());
		}else {
			actual_payment_amount.setText("");
		}
    	//积分
    	if (!TextUtils.isEmpty( data.getUseScore())) {
    		integral.setText(data.getUseScore());
		}else {
			integral.setText("");
		}
    	//创建时间
		if (!TextUtils.isEmpty(data.getCreateTime()) && data.getCreateTime().length() > 1) {
			String createDate = DateUtils.parseDate2String(
							DateUtils.parseString2Date(data.getCreateTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
			creation_time.setText("创建时间:" + createDate);
		} else {
			creation_time.setText("");
		}

		
		// 发货时间
		if (!TextUtils.isEmpty(data.getDeliveryTime()) && data.getDeliveryTime().length() > 1) {
			String deliveryDate = DateUtils.parseDate2String(
							DateUtils.parseString2Date(data.getDeliveryTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
			delivery_time.setText("发货时间:" + deliveryDate);
		} else {
			delivery_time.setText("");
		}
    	//店铺名
    	if (!TextUtils.isEmpty( data.getStoreName())) {
    		storeName.setText(data.getStoreName());
		}else {
			storeName.setText("");
		}
    	// Clearing first makes the new items replace the old ones; a null or empty item list
    	// leaves the list empty.
    	commodityAdapter.data.clear();
    	if (data.getOrderItems()!=null&&data.getOrderItems().size()>0) {
    		commodityAdapter.data.addAll(data.getOrderItems());
    	}
        // Redraws the item rows from the adapter's list just filled.
        commodityAdapter.notifyDataSetChanged();
    }
    
    /**
     * Shared by the two logistics areas and the contact area; any other view id opens nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing to open until the order has loaded.
			if (orderDetails == null) {
				return;
			}
			Intent intent = null;
			switch (v.getId()) {
			// Both logistics areas open the same screen with the same extras: carrier "com",
			// tracking "no" (both left out when the order has no logistics info), and the order
			// id as a string.
			case R.id.logistics_layout:
				intent = new Intent(ctx, ViewLogisticsActivity.class);
				if (orderDetails.getLogisticsVo() != null) {
					intent.putExtra("com", orderDetails.getLogisticsVo().getCom());
					intent.putExtra("no", orderDetails.getLogisticsVo().getNo());
				}
				// The order id is sent as a string whatever type the bean holds.
				intent.putExtra("orderId", orderDetails.getOrderId()+"");
				break;
			case R.id.view_logistics_layout:
				intent = new Intent(ctx, ViewLogisticsActivity.class);
				if (orderDetails.getLogisticsVo() != null) {
					intent.putExtra("com", orderDetails.getLogisticsVo().getCom());
					intent.putExtra("no", orderDetails.getLogisticsVo().getNo());
				}
				intent.putExtra("orderId", orderDetails.getOrderId()+"");
				break;
			case R.id.contact_layout:
				// ACTION_CALL dials the buyer's number at once rather than opening the dialer, and
				// on Android it needs the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + orderDetails.getBuyerphone());
				intent.setData(data);
				break;

			default:
				break;
			}
			// Only the three handled ids set an intent, so other views start nothing.
			if (intent != null) {
				startActivity(intent);
			}

		}
	};
}
