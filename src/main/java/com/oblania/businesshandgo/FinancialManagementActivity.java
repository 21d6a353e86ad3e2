/*
 * Shows the merchant's balance or points on two tabs, each with its own fragment. The header
 * amount comes from the server for whichever tab is selected. The type field records the selected
 * tab ("balance" or "socre") and is shared by the tab listener, the fetch and its callbacks. Stale
 * responses are dropped by comparing the request's type with the current one. process() adds the
 * balance fragment and makes the first fetch. An ACTION_REFRESH broadcast makes it fetch the
 * current tab again, and the receiver is unregistered in onDestroy.
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.fragment.BalanceFragment;
import com.oblania.fragment.IntegralFragment;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;

import java.util.ArrayList;
import java.util.List;

public class FinancialManagementActivity extends BaseActivity{
	private RadioGroup radioGroup;
	private RadioButton onLine,assigned;
	/**
	 * Both are positions in fragments: 0 is the balance fragment and 1 is the points fragment.
	 */
	private int index = 0,currentTabIndex;//当前Fragment的index
	private Button withdrawals;
	private TextView balance_or_integral,balanceORsocre;
	private BalanceFragment balanceFragment;
	private IntegralFragment integralFragment;
	private List<Fragment> fragments;
	private LinearLayout back_layout;
	private TextView recharge;
	private NetworkTask networkTask;
	/**
	 * The selected tab's request type. It is also read when a response arrives, to ignore amounts
	 * fetched for a tab that is no longer shown.
	 */
	private String type="balance",balance;
	private JobnewApplication app;
	private ImageView img;
    public BroadcastReceiver receiver;
    /**
     * Any broadcast with this action, sent from elsewhere in the app, triggers a refetch for the
     * selected tab.
     */
    public final static String ACTION_REFRESH="ACTION_REFRESH_DATA";
	@Override
	protected int initLayout() {
		return R.layout.financial_management;
	}

	@Override
	protected void initViews() {
		app=(JobnewApplication) ctx.getApplicationContext();
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		onLine=(RadioButton) findViewById(R.id.on_line);
		assigned=(RadioButton) findViewById(R.id.assigned);
		back_layout=(LinearLayout) findViewById(R.id.back_layout);
		recharge=(TextView) findViewById(R.id.recharge);
		balanceORsocre=(TextView) findViewById(R.id.balanceORsocre);
		withdrawals=(Button) findViewById(R.id.withdrawals);
		balance_or_integral=(TextView) findViewById(R.id.balance_or_integral);
		img=(ImageView) findViewById(R.id.img);
	}

	@Override
	protected void setEvent() {
		back_layout.setOnClickListener(clickListener);
		recharge.setOnClickListener(clickListener);
		withdrawals.setOnClickListener(clickListener);
		
		// Withdrawal is offered only when app.info.isMain() is true, and only on the balance tab.
		if(!app.info.isMain()){
			withdrawals.setVisibility(View.GONE);
		}else {
			withdrawals.setVisibility(View.VISIBLE);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id matching neither button leaves index at its previous value.
				if(checkedId==onLine.getId()){
					index=0;
				}else if(checkedId==assigned.getId()) {
					index=1;
				}
				if(index==0){
					type="balance";
					System.out.println("app.info.isMain()========="+app.info.isMain());
					if(!app.info.isMain()){
						withdrawals.setVisibility(View.GONE);
					}else {
						withdrawals.setVisibility(View.VISIBLE);
					}
					recharge.setVisibility(View.VISIBLE);
					balance_or_integral.setText("余额");
					img.setBackgroundResource(R.drawable.yue_bg);
				}else {
					type="socre";
					withdrawals.setVisibility(View.GONE);
					recharge.setVisibility(View.GONE);
					balance_or_integral.setText("积分");
					img.setBackgroundResource(R.drawable.deyi);
				}
				// The first switch to points hides fragment 0, adds fragment 1 and shows it; later
				// switches only hide and show, since both fragments are already added.
				if (currentTabIndex != index) {
			        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			        trx.hide(fragments.get(currentTabIndex));
			        if(!fragments.get(index).isAdded()){
			        	trx.add(R.id.main_financial_layout,fragments.get(index));
			        }
			        trx.show(fragments.get(index)).commit();
			     }
				currentTabIndex = index; 
				// Runs on every tab change, even while a request is in flight; see the retry in
				// onTaskDone.
				getMyBalenceInfo(type);
				
			}
		});
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("刷新余额=================");
				getMyBalenceInfo(type);
			}
		};
		// The receiver is created in setEvent, so it is null in onDestroy if setEvent never ran.
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH));
	}

	@Override
	protected void process() {
		balanceFragment = new BalanceFragment();
		integralFragment = new IntegralFragment();
		fragments=new ArrayList<Fragment>();
		fragments.add(balanceFragment);
	    fragments.add(integralFragment);
	    getSupportFragmentManager().beginTransaction().add(R.id.main_financial_layout, balanceFragment).show(balanceFragment).commit();
	    getMyBalenceInfo(type);
	    
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
            switch (v.getId()) {
			case R.id.back_layout:
				FinancialManagementActivity.this.finish();
				break;
			case R.id.recharge:
				intent=new Intent(ctx, RechargeActivity.class);
				break;
			case R.id.withdrawals:
				intent=new Intent(ctx, PresentApplicationActivity.class);
				// balance holds the last balance fetched and is null until a balance fetch succeeds.
				intent.putExtra("balance", balance);
				break;
			default:
				break;
			}
            if(intent!=null){
            	startActivity(intent);
            }
		}
	};
	
	/**
	 * 获取商家当前积分或者当前余额
	 * @param type 必须是balance或者socre
	 */
	private void getMyBalenceInfo(final String type) {
		// With no network only a toast is shown; networkTask stays null, so the next call can
		// still send a request.
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// A call made while a request is in flight sends nothing. onTaskDone clears networkTask
			// and fetches again if the tab changed meanwhile.
			if(networkTask == null){
				System.out.println("网络访问实时获取商家积分或者余额=="+type);
				networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/seller/getMyBalenceInfo").appendBody("token", app.info.getToken()).appendBody("type", type);
				networkTask.doPost2(new NetworkTaskListener(){


					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("实时获取商家积分或者余额==="+result);
						// The response is parsed into a wrapper whose data field is the amount as
						// a string.
						SingleDataResponse<String> rs = SingleDataResponse.parse(result, String.class);
						// The amount is shown only when the response passes ErrorChecker.success
						// and is for the tab on screen.
						if(ErrorChecker.success(act, rs, true) && type.equals(FinancialManagementActivity.this.type)){
							initData(rs.data);
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						networkTask = null;
						// Example: a "balance" request is in flight and the user taps points. type
						// becomes "socre", that call sends nothing, and the balance reply is
						// ignored. When it finishes, this line fetches "socre".
						if(!type.equals(FinancialManagementActivity.this.type)) getMyBalenceInfo(FinancialManagementActivity.this.type);
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
						
					}
					
				});
			}
			
		}
		
	}


	private void initData(String data) {
		// An empty result leaves the shown amount and balance unchanged. Only the balance tab's
		// amount is kept as balance.
		if(!TextUtils.isEmpty(data)){
			// The amount goes into the shared header whichever tab is selected, while balance,
			// used for withdrawal, only ever holds the balance tab's value.
			balanceORsocre.setText(data);
			if("balance".equals(type)) balance=data;
		}
	}
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in setEvent.
		if(receiver!=null) unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	

	
}
