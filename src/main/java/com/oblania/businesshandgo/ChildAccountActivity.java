/*
 * Shows the seller's sub-accounts in a pull-to-refresh list, loaded by a POST whose path ends in
 * the login token. A long press on a row opens a confirmation dialog that deletes that account by
 * id and then reloads the list. The right top-bar button opens AddOrEditChildAccountActivity. Any
 * broadcast of ACTION_REFRESH also reloads the list. The fields networkTask and networkTaskOne
 * each block a second request of their kind while one is in flight, and both requests share one
 * progress dialog.
 */
package com.oblania.businesshandgo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.ChildAccountListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ChildAccount;
import com.oblania.bean.ChildAccountList;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

public class ChildAccountActivity extends BaseActivity implements ChildAccountListAdapter.OnItemActionListener {
	
	/**
	 * The receiver registered in setEvent matches exactly this action string, so senders must use
	 * this constant.
	 */
	public static final String ACTION_REFRESH = "ACTION_REFRESH__LIST";
	
	private TopBar topBar;
	
	private PullToRefreshAndLoadMoreListView listView;
	
	private LayoutInflater inflater;
	private ChildAccountListAdapter adapter;
	
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Each task field is non-null only while its request runs; onTaskDone sets it back to null, so
	 * an error also frees it for the next call.
	 */
	private NetworkTask networkTask;
	private NetworkTask networkTaskOne;
	
	private AlertDialog myDialog = null;
	
	private JobnewApplication app;
	
	@Override
	protected int initLayout() {
		return  R.layout.child_account;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.child_account_tbr);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
		
		inflater = LayoutInflater.from(ctx);
		
		// The dialog is created once and reused by both requests; isShowing is checked before show
		// and dismiss so the two requests don't clash over it.
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(ctx);
	    }
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				// 添加子账号
				Intent it = new Intent(ctx, AddOrEditChildAccountActivity.class);
				it.putExtra("title", "添加子账号");
				startActivity(it);
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		// Every matching broadcast calls getSubaccountsList, which does nothing while an earlier
		// fetch is still running; the receiver is unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				getSubaccountsList();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH));
	}

	@Override
	protected void process() {
		// The adapter must exist before the first fetch, because setData writes straight into
		// adapter.data.
		adapter = new ChildAccountListAdapter(ctx);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		getSubaccountsList();
	}
	
	/**
	 * 获取子账号列表
	 */
	private void getSubaccountsList(){
		// With no network the user gets a toast and nothing is sent; a call during a running fetch
		// returns silently.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask != null) {
			return;
		}
		networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/seller/subaccountsList/" + app.info.getToken());
		
		networkTask.doPost2(new NetworkTaskListener() {

			@Override
			public void onTaskReady(NetworkTask task) {
				if(!progressDialog.isShowing())
					progressDialog.show();
				
			}

			@Override
			public void onTaskCanceled(NetworkTask task) {
				
			}

			@Override
			public void onTaskError(NetworkTask task, String error) {
				Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTaskDone(NetworkTask task) {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				networkTask = null;
			}

			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				System.out.println("获取子账号列表==="+result);
				SingleDataResponse<ChildAccountList> rs = 
						SingleDataResponse.parse(result, ChildAccountList.class);
				
				if (ErrorChecker.success(act, rs, true)) {
					if (ErrorChecker.success(act, rs, true)) {
						// The list is only replaced when ErrorChecker accepts the parsed response;
						// otherwise the old rows stay.
						setData(rs.data.getData());
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the rows rather than appending; a null or empty list clears the view, so deleting
	 * the last account empties it.
	 */
	private void setData(List<ChildAccount> data){
		adapter.data.clear();
		if(data != null && data.size() > 0)
			adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLongClick(final int id) {
		myDialog = new AlertDialog.Builder(ctx).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_main_info);
		Window window = myDialog.getWindow();
		window.setLayout(UIUtils.getScreenWidth(ctx) * 2 /3,UIUtils.getScreenWidth(ctx) * 2 /3 * 2/3);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_dialog_message);
		tv_info.setText("确定要删除该子账号?");
		window.findViewById(R.id.cancel_operation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		window.findViewById(R.id.finished_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(id);
				myDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onItemClick(final int id) {
		
	}

	/**
	 * 删除子账号
	 */
	private void delete(final int id){
		// This guard is separate from the list fetch, so a delete can run while a list load is in
		// progress.
		if (networkTaskOne != null) {
			return;
		}
		networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/seller/delete/" + app.info.getToken())
				.appendBody("id",id+"");
		networkTaskOne.doPost2(new NetworkTaskListener() {
			
			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				System.out.println("删除子账号："+result);
				Response rs = 
						Response.parse(result);
				if (ErrorChecker.success(act, rs, true)) {
					// A successful delete reloads the list; if a fetch is still running, that
					// reload is skipped by its guard.
					getSubaccountsList();
				}
			}
			
			@Override
			public void onTaskReady(NetworkTask task) {
				if(!progressDialog.isShowing())
					progressDialog.show();
			}
			
			@Override
			public void onTaskError(NetworkTask task, String error) {
				System.out.println(error);
			}
			
			@Override
			public void onTaskDone(NetworkTask task) {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				networkTaskOne = null;
			}
			
			@Override
			public void onTaskCanceled(NetworkTask task) {
				
			}
		});
	}
	
	public BroadcastReceiver receiver ;
	@Override
	protected void onDestroy() {
		// The null check covers the case where setEvent never ran.
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
}
