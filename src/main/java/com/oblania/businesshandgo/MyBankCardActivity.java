/*
 * Lists the user's bank cards and lets a long press delete one after a confirmation. When the
 * screen is opened with mark 1, tapping a card returns it to the caller. The list loads in process
 * and loads again whenever an ACTION_REFRESH broadcast arrives or a delete succeeds, and each load
 * replaces the adapter's data. Each of the two requests has its own task field that stays non-null
 * while it runs, so a repeat call during that time is dropped; both requests share one progress
 * dialog.
 */
package com.oblania.businesshandgo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.MyBankCardListAdapter;
import com.oblania.adapter.MyBankCardListAdapter.OnItemActionListener;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BankCard;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity implements OnItemActionListener {
	private JobnewApplication app;
	/**
	 * networkTask holds the list load and networkTaskOne holds the delete; each is set back to
	 * null in its onTaskDone.
	 */
	private NetworkTask networkTask,networkTaskOne;
	private PullToRefreshAndLoadMoreListView listView;
	private MyBankCardListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Any broadcast with this action reloads the list through the receiver registered in setEvent.
	 */
	public static final String ACTION_REFRESH = "ACTION_REFRESH_LIST";// 刷新列表的Action 广播消息的Action
	public BroadcastReceiver receiver;
	private TopBar topBar;
	/**
	 * Set to -1 when the extra is absent; only the value 1 changes what a tap on a card does.
	 */
	private int mark;
	// 弹出的Dialog
	private AlertDialog myDialog = null;
	//加载框
	private CustomProgressDialog progressDialog=null;

	@Override
	protected int initLayout() {
		return R.layout.my_bank_card;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
		inflater = LayoutInflater.from(ctx);

		topBar = (TopBar) findViewById(R.id.my_bank_card_tbr);
		if(progressDialog==null){
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
		mark=getIntent().getIntExtra("mark", -1);

	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

				/**
				 * 跳转到添加银行卡页面
				 */

				Intent intent = new Intent(ctx, AddBankCardActivity.class);
				startActivity(intent);

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		// 注册更新列表广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				bankCardList();
			}
		};
		// The receiver is registered on ctx and unregistered in onDestroy.
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH));
	}

	@Override
	protected void process() {

		/**
		 * 初始化列表适配器
		 */
		adapter=new MyBankCardListAdapter(ctx);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		/**
		 * 银行卡列表
		 */

		bankCardList();

	}

	/**
	 * 银行卡列表
	 */

	private void bankCardList() {
		// With no network the load stops after a toast, and no dialog is shown.
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Skips the load if a list request is already running, for example when a broadcast
		// arrives during a load.
		if (networkTask == null) {
			networkTask = NetworkTask.create("https://handgo.example:8081/souguangApp/bankCard/list").appendBody("token", app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取银行卡列表==="+result);
					ListDataResponse<BankCard> rs = ListDataResponse.parse(result, BankCard.class);

					if (ErrorChecker.success(act, rs, true)) {
						setData(rs.data);
					}

				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}


				@Override
				public void onTaskError(NetworkTask task, String e) {
					Toast.makeText(ctx, e, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if(progressDialog.isShowing()){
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

	/**
	 * 设置银行卡列表
	 * */
	private void setData(List<BankCard> data) {
		// The list is cleared first, so a null or empty result leaves an empty list instead of the
		// old cards.
		adapter.data.clear();
		if (data != null && data.size() > 0) {
			adapter.data.addAll(data);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 长按弹出框
	 */
	@Override
	public void onLongClick(final int id) {
		myDialog = new AlertDialog.Builder(ctx).create();
		myDialog.show();
		// The content view is set on the dialog's window after show, replacing the default alert
		// layout.
		myDialog.getWindow().setContentView(R.layout.dialog_main_info);
		Window window = myDialog.getWindow();
		// Width is two thirds of the screen width and height is two thirds of that, evaluated left
		// to right in integer arithmetic. Example: for a width of 1080 the dialog is 720 wide and
		// 480 tall.
		window.setLayout(UIUtils.getScreenWidth(ctx) * 2 / 3, UIUtils.getScreenWidth(ctx) * 2 / 3 * 2 / 3);

		TextView tv_dialog_message = (TextView) window.findViewById(R.id.tv_dialog_message);
		tv_dialog_message.setText("确定要删除此银行卡?");
		//取消
		View cancel_operation = window.findViewById(R.id.cancel_operation);
		//确定
		View finished_select = window.findViewById(R.id.finished_select);

		cancel_operation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		finished_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the card id that the adapter passed to onLongClick.
				delete(id);
				myDialog.dismiss();

			}
		});

	}

	/**
	 * 点击项回调
	 * */
	@Override
	public void onItemClick(BankCard bean) {

        /*** 订单申领提交页面调用此方法返回银行卡信息   mark=1*/
		if(mark==1){
			// The chosen card goes back serialized under the key "bankCard" with RESULT_OK, and
			// the screen closes. For any other mark a tap does nothing.
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("bankCard", bean);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/***
	 * 删除银行卡
	 */
	private void delete(int id){
		if(networkTaskOne==null){
			// The id is sent as a decimal string, together with the token.
			networkTaskOne=NetworkTask.create("https://handgo.example:8081/souguangApp/bankCard/delect").appendBody("id",id+"")
					.appendBody("token", app.info.getToken());
			networkTaskOne.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("删除银行卡："+result);
					Response rs=Response.parse(result);
					if(ErrorChecker.success(act, rs, true)){
				       
						// A successful delete reloads the list. If a list load is already running,
						// this reload is skipped.
						bankCardList();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					networkTaskOne=null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}

	}


	@Override
	protected void onDestroy() {
		if(receiver!=null){
			// Matches the registerReceiver call in setEvent.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
