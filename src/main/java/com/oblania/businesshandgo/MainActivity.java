/*
 * Runs the seller home screen: a four-column grid of nine feature shortcuts, per-status order
 * badges, and the store's name, avatar and level badge, all read from the shared JobnewApplication
 * info. Order counts are fetched over HTTP when the screen is set up, on every onStart and
 * whenever an UPDATE_ORDER broadcast arrives, and the result repaints the badges. Setup also loads
 * province/city data into the application object when it holds none, registers the user with JPush
 * and connects the Rong IM client. Each request kind is guarded by a task field that stays
 * non-null until onTaskDone clears it, so a second call made while one is in flight does nothing.
 */
package com.oblania.businesshandgo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OrderNumber;
import com.oblania.bean.ProvincialCity;
import com.oblania.bean.VersionUpdate;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.VersionUpdateUtils;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity {
	private GridView gridView;
	/**
	 * Index-paired with names: grid position i shows images[i] over names[i], and
	 * ItemClickListener maps the same position to its screen, so the two arrays and the switch
	 * cases must stay in step.
	 */
	private int[] images = new int[] { R.drawable.daikexiadan, R.drawable.fukuan,
			R.drawable.yinhangka, R.drawable.yewushenqing, R.drawable.zhanghao,
			R.drawable.caiwuguanli, R.drawable.shangpingguanli,
			R.drawable.yituiguang, R.drawable.huodong};// 引入图片

	private String[] names = new String[] { "代客下单", "付款/推广",
			"银行卡", "业务申请", "我的首逛号", "财务管理", "商品管理", "已推广", "活动管理"}; // 图片名称
	private LinearLayout to_be_shipped_layout,pending_payment_layout,refund_after_sale_layout,receipt_of_goods_layout;
	private RelativeLayout all_order;
	private CircleImageView user_avatar;
	private TextView user_name;
	private ImageView set_up,message;
	private JobnewApplication app;
	private ImageView level_img;
	/**
	 * Each field is non-null only while its request is in flight, which makes it the guard against
	 * starting a duplicate request.
	 */
	private NetworkTask networkTask,networkTaskOne,networkTaskTwo;
	private TextView paying_num,delivery_num,takeDelivery_num,afterSale_num;
	private CustomProgressDialog progressDialog = null;
	private AlertDialog myDialog = null;
	/**
	 * Builds one map per cell under the keys "image" and "name", which SimpleAdapter binds in
	 * order to the item's image view and text view; names must have at least images.length entries
	 * or the loop throws.
	 */
	private ListAdapter getAdapter() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("name", names[i]);
			data.add(map);
		}

		ListAdapter adapter = new SimpleAdapter(ctx, data,
				R.layout.main_grid_image_item, new String[] { "image", "name" },
				new int[] { R.id.item_grida_image, R.id.textView });
		return adapter;
	}
	@Override
	protected int initLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		app=(JobnewApplication)getApplication();
		gridView = (GridView) findViewById(R.id.gridView);
		// Four columns lay the nine shortcuts out as rows of 4, 4 and 1.
		gridView.setNumColumns(4); 
		// A transparent selector removes the default highlight drawn behind a pressed cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		all_order=(RelativeLayout)findViewById(R.id.all_order);
		pending_payment_layout=(LinearLayout)findViewById(R.id.pending_payment_layout);
		to_be_shipped_layout=(LinearLayout)findViewById(R.id.to_be_shipped_layout);
		receipt_of_goods_layout=(LinearLayout)findViewById(R.id.receipt_of_goods_layout);
		refund_after_sale_layout=(LinearLayout)findViewById(R.id.refund_after_sale_layout);
		set_up=(ImageView)findViewById(R.id.set_up);
		message=(ImageView)findViewById(R.id.message);
		paying_num=(TextView)findViewById(R.id.paying_num);
		delivery_num=(TextView)findViewById(R.id.delivery_num);
		takeDelivery_num=(TextView)findViewById(R.id.takeDelivery_num);
		afterSale_num=(TextView)findViewById(R.id.afterSale_num);
		user_name=(TextView)findViewById(R.id.user_name);
		user_avatar=(CircleImageView)findViewById(R.id.user_avatar);
		level_img=(ImageView)findViewById(R.id.level_img);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent() {
		gridView.setOnItemClickListener(new ItemClickListener());
		all_order.setOnClickListener(clickListener);
		pending_payment_layout.setOnClickListener(clickListener);
		to_be_shipped_layout.setOnClickListener(clickListener);
		receipt_of_goods_layout.setOnClickListener(clickListener);
		refund_after_sale_layout.setOnClickListener(clickListener);
		set_up.setOnClickListener(clickListener);
		message.setOnClickListener(clickListener);
		user_avatar.setOnClickListener(clickListener);
		// Repaints the badges when another screen broadcasts an order update; if a count request
		// is already running, getOrderNum skips the new one.
		receiver =new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getOrderNum();
			}
		};
		// Registered on ctx here and unregistered in onDestroy; both receivers must stay paired
		// that way.
		ctx.registerReceiver(receiver, new IntentFilter(Constant.ReceiverAction.UPDATE_ORDER));
		System.out.println("进入首页打印用户信息=="+app.info);
		
		userLogOutreceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				act.finish();
			}
		};
		ctx.registerReceiver(userLogOutreceiver, new IntentFilter(JobnewApplication.USER_LOGOUT));
		// initData reads app.info and the views bound in initViews, so initViews must already have
		// run and app.info must be non-null.
		initData();
	}

	@Override
	protected void process() { 
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
		getOrderNum();
		// Areas are fetched only when the application holds no list or an empty one; a successful
		// load stores them there, so later screens skip the request.
		if (app.provincialCityList != null && app.provincialCityList.size() > 0) {
			System.out.println("省市区有数据");
		} else {
			System.out.println("省市区为空 需要去查询");
			loadArea();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			switch (position) {

			case 0: // 代客下单
				intent = new Intent(ctx, UnderOrdersActivity.class);
				break;
			case 1: //付款/推广
				intent = new Intent(ctx, PayOrExtensionActivity.class);
				break;
			case 2:
				intent = new Intent(ctx, MyBankCardActivity.class);
				break;
			case 3:
				intent =new Intent(ctx,BusinessApplicationActivity.class);
				break;
			case 4:
				// Position 4 opens the binding screen when the account is not yet linked,
				// otherwise the account details screen.
				if(!app.info.isSouguang()){
					intent =new Intent(ctx,BindingHandGoAccountNumberActivity.class);
				}else{
					intent =new Intent(ctx,MyHandgoAccountNumberActivity.class);
				}
				break;
			case 5:
				intent = new Intent(ctx, FinancialManagementActivity.class);
				break;
			case 6:
				intent = new Intent(ctx, CommodityManagementActivity.class);
				break;
			case 7:
				intent = new Intent(ctx, AlreadyPromotionActivity.class);
				break;
			case 8:
				intent = new Intent(ctx, ActivityManagementActivity.class);
			default:
				break;
			}
			// Positions outside 0 to 8 leave intent null, so nothing starts.
			if(intent!=null){
				startActivity(intent);
			}
		}

	}
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent =null;
			// OrderActivity gets a "mark" extra from 0 for all orders through 4 for
			// refund/after-sale, matching the tapped row; set_up, message and user_avatar open
			// their own screens instead.
			switch (v.getId()) {
			case R.id.all_order:
				intent =new Intent(ctx,OrderActivity.class);
				intent.putExtra("mark", 0);
				break;
			case R.id.pending_payment_layout:
				intent =new Intent(ctx,OrderActivity.class);
				intent.putExtra("mark", 1);
				break;
			case R.id.to_be_shipped_layout:
				intent =new Intent(ctx,OrderActivity.class);
				intent.putExtra("mark", 2);
				break;
			case R.id.receipt_of_goods_layout:
				intent =new Intent(ctx,OrderActivity.class);
				intent.putExtra("mark", 3);
				break;
			case R.id.refund_after_sale_layout:
				intent =new Intent(ctx,OrderActivity.class);
				intent.putExtra("mark", 4);
				break;
			case R.id.set_up:
				intent =new Intent(ctx,SetUpActivity.class);
				break;
			case R.id.message:
				intent =new Intent(ctx,MessageActivity.class);
				break;
			case R.id.user_avatar:
				intent =new Intent(ctx,AvatarImageActivity.class);
				// The avatar screen is given the store image URL, the same one shown in
				// user_avatar.
				intent.putExtra("headImg", app.info.getStoreurl());
				break;
			default:
				break;
			}
			if(intent !=null){
				startActivity(intent);
			}

		}
	};
	private void initData(){
		//设置名称
		if(!TextUtils.isEmpty(app.info.getStorename())){
			user_name.setText(app.info.getStorename());
		}else{
			user_name.setText("");
		}
		//设置头像
		if(TextUtils.isEmpty(app.info.getStoreurl())){
			user_avatar.setImageResource(R.drawable.default_img);
		}else{
			ImageLoader.getInstance().displayImage(app.info.getStoreurl(), user_avatar,ImageLoderUtil.getInstance().getoptions()); 
		}
		// Only the five exact, case-sensitive level strings set a badge; any other value leaves
		// level_img unchanged.
		if(!TextUtils.isEmpty(app.info.getSellerLevelType())){
			if(app.info.getSellerLevelType().equals("ordinary")){
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordinary));
			}else if(app.info.getSellerLevelType().equals("silver")){
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.silver));
			}else if(app.info.getSellerLevelType().equals("gold")){
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.gold));
			}else if(app.info.getSellerLevelType().equals("platinum")){
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.platinum));
			}else if(app.info.getSellerLevelType().equals("masonry")){
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.masonry));
			}
		}
		// The Rong IM connection is attempted only when the user holds a token.
		if(!TextUtils.isEmpty(app.info.getRongyunToken())){
			connectCallback(app.info.getRongyunToken());
		}
		System.out.println("setAlias=========================="+app.info.getName()+"id==="+app.info.getId());
		// JPush is initialised before the alias and tags are set: the alias is the user id and the
		// single tag is the user name; the result callback ignores the outcome.
		JPushInterface.init(getApplicationContext());
		Set<String> tags = new HashSet<String>();
		tags.add(app.info.getName());
		JPushInterface.setAliasAndTags(ctx, app.info.getId(), tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				
			}
		});
	}
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction()==KeyEvent.ACTION_DOWN){  
			// Example: a press at 10,000 ms is more than 2000 ms after 0, so the hint shows and
			// exitTime becomes 10,000; a second press at 11,500 is only 1,500 ms later, so the
			// activity finishes and the process exits.
			if(System.currentTimeMillis() - exitTime > 2000){  
				UIUtils.toast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();   
			} else {
				finish();
				System.exit(0);  
			}
			// Consuming the key stops the default back handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 获取对应订单状态的订单数量
	 */
	private void getOrderNum(){
		// With no connection the user is told and no request is queued or retried later.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Body sends the session token and store id; the listener parses an OrderNumber and
		// repaints the badges only when ErrorChecker accepts the response.
		if (networkTask == null) {
			networkTask =NetworkTask.create("https://api.example:8081/souguangApp/orders/getOrderNum")
					.appendBody("token",app.info.getToken())
					.appendBody("storeId", app.info.getStoreid());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask task) {

				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("首页获取订单数量==="+result);
					SingleDataResponse<OrderNumber> rs = SingleDataResponse.parse(
							result, OrderNumber.class);
					if (ErrorChecker.success(act, rs, false)) {
						setData(rs.data);
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Clearing the field lets the next getOrderNum call issue a fresh request.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}
	private void setData(OrderNumber data) {
		//待付款订单数量
		if(data.getPaying()>0){
			paying_num.setVisibility(View.VISIBLE);
			paying_num.setText(data.getPaying()+"");
		}else{
			paying_num.setVisibility(View.GONE);
		}
		//待发货订单数量
		if(data.getDelivery()>0){
			delivery_num.setVisibility(View.VISIBLE);
			delivery_num.setText(data.getDelivery()+"");
		}else{
			delivery_num.setVisibility(View.GONE);
		}
		//收货订单数量
		if(data.getTakeDelivery()>0){
			takeDelivery_num.setVisibility(View.VISIBLE);
			takeDelivery_num.setText(data.getTakeDelivery()+"");
		}else{
			takeDelivery_num.setVisibility(View.GONE);
		}
		//退款售后订单数量
		if(data.getAfterSale()>0){
			afterSale_num.setVisibility(View.VISIBLE);
			afterSale_num.setText(data.getAfterSale()+"");
		}else{
			afterSale_num.setVisibility(View.GONE);
		}

	}
	/*
	 * 加载省市区
	 */
	private void loadArea() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// The area request has no body; the parsed ProvincialCity list is handed to the
		// application through saveProvincialCity.
		if(networkTaskOne==null){
			networkTaskOne=NetworkTask.create("https://api.example:8081/souguangApp/user/loadArea");
			networkTaskOne.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取省市区==="+result);
					ListDataResponse<ProvincialCity> rs = ListDataResponse.parse(result, ProvincialCity.class);
					if (ErrorChecker.success(act, rs, false)) {
						System.out.println("解析后的省市区==="+rs.data);
						app.saveProvincialCity(rs.data);	
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					networkTaskOne = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}

	}
	/**
	 * 连接融云
	 * @param token
	 */
	private void connectCallback(String token){

		System.out.println("进入 连接融云服务器token-----------");
		// On success the current user is registered both as the cached and the current user info,
		// with the numeric id as a string, the name and the head portrait URI, and outgoing
		// messages are set to carry that info; errors and a bad token are only logged.
		RongIM.connect(token,new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String response) {
				System.out.println("连接融云服务器成功");
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(app.info.getId()+"", app.info.getName(), Uri.parse(app.info.getHeadPortrait())));
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(app.info.getId()+"", app.info.getName(), Uri.parse(app.info.getHeadPortrait())));
				RongIM.getInstance().setMessageAttachedUserInfo(true);

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				System.out.println("连接融云服务器错误connect onError");
			}

			@Override
			public void onTokenIncorrect() {
				System.out.println("连接融云服务器onTokenIncorrec");
			}
		});

	}
	private VersionUpdate versionUpdate;
	/**
	 * Posts the client type "seller" and, when ErrorChecker accepts the reply, keeps the
	 * VersionUpdate and lets VersionUpdateUtils decide what to show; the same in-flight guard as
	 * the other requests applies.
	 */
	private void checkUpdate() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTaskTwo == null) {
			networkTaskTwo =NetworkTask.create("https://api.example:8081/souguangApp/user/updApp")
					.appendBody("type", "seller");
			networkTaskTwo.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
				}
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("检查更新==="+result);
					SingleDataResponse<VersionUpdate> rs = SingleDataResponse.parse(
							result, VersionUpdate.class);
					if (ErrorChecker.success(act, rs, false)) {
						System.out.println("检查更新======="+rs);
						versionUpdate =rs.data;
						VersionUpdateUtils manager = new VersionUpdateUtils(MainActivity.this,
								rs.data);
						manager.checkUpdate();
					}
				}
				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					networkTaskTwo = null;
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both receivers registered in setEvent are released here; the null checks cover the case
		// where setEvent never ran.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if(userLogOutreceiver !=null){
			unregisterReceiver(userLogOutreceiver);	
		}
	}
	public BroadcastReceiver receiver,userLogOutreceiver;
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart-----------");
		getOrderNum();
	}
	public static boolean isForeground = false;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//接收一个intent参数的,这个方法在Intent判断为SingleTask或SingleTop，并且Intent已经存在的情况下才会回调。
		doPushMsg(intent);
	}
	/**
	 * Reads the JPush extra-data string from the intent and, when it is non-empty, parses it as
	 * JSON into a map.
	 */
	private void doPushMsg(Intent intent){
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			
			if(!TextUtils.isEmpty(extras)){
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				
				HashMap<String,Object> map = gson.fromJson(extras, HashMap.class);
			}
			
		}
	}
	public static final String MESSAGE_RECEIVED_ACTION = "com.oblania.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final int UPDATA_CLIENT = 1;
	public static final int GET_UNDATAINFO_ERROR = 2;
	public static final int DOWN_ERROR = 3;
}
