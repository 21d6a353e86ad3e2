/*
 * Shows a store's activities in a pull-to-refresh, load-more list and lets the user open, create
 * or delete them. getActivity posts the store id, page and row count, and setData either replaces
 * or extends the adapter's list with the result. Refresh, load-more and an ACTION_REFRESH
 * broadcast all go through updateOrder into getActivity. Each of the three NetworkTask fields
 * marks a pending request: it is set when the request starts and cleared in its onTaskDone, so a
 * second call while one is pending sends nothing. A long press asks for confirmation, deletes and
 * reloads page 1; a tap fetches the activity's details and passes them to CreateActivity.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.ActivityListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ActivityDetails;
import com.oblania.bean.ActivityListBean;
import com.oblania.bean.Activitys;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 活动管理
 */
public class ActivityManagementActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener,PullToRefreshAndLoadMoreListView.OnLoadMoreListener,ActivityListAdapter.OnItemActionListener {
	private LayoutInflater inflater;
	private Dialog dialog;
	private EditText content;
	private Button confirm_button, cancel_button;
	private TextView content_text;
	private LinearLayout edit_layout;
	private JobnewApplication app;
	private PullToRefreshAndLoadMoreListView listView;
	private ActivityListAdapter adapter;
	/**
	 * Non-null while the list, delete and detail requests are pending, in that order; each is
	 * reset to null in its own onTaskDone.
	 */
	private NetworkTask networkTask,networkTaskOne,networkTaskTwo;
	private CustomProgressDialog progressDialog = null;
	private TopBar topBar;
	private View emptyView;
	/**
	 * Cleared only in getActivity's onTaskDone after a cache read (isNet false), which then starts
	 * one network reload.
	 */
	private boolean firstLoad = true;
	/**
	 * Current page, starting at 1; rowNum is the page size sent as rows.
	 */
	private int pageNum = 1;
	private int rowNum = 10;
	/**
	 * Broadcast action that makes this screen reload from page 1 through the receiver set up in
	 * setEvent.
	 */
	public static final String ACTION_REFRESH = "ACTION_REFRESH_ACTIVITY_LIST";
	@Override
	protected int initLayout() {
		return R.layout.activity_management;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.activity_management_tbr);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		emptyView = inflater.inflate(R.layout.list_empty_view,null,false);
		listView.initEmptyView(emptyView);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent = new Intent(ctx,CreateActivity.class);
				startActivity(intent);
			}
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		// Any broadcast with ACTION_REFRESH calls onRefresh, so the list is reloaded from page 1;
		// onDestroy unregisters the receiver.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onRefresh();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH));
	}

	@Override
	protected void process() {
		adapter = new ActivityListAdapter(ctx);
		adapter.setOnItemActionListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setAdapter(adapter);
		// Initial load: a network request for page 1 that replaces the list.
		updateOrder(true, false);
	}

	/**
	 * Both branches of the availability check call getActivity with isNet true, so a request is
	 * tried even offline and only the toast differs. The network flag is not passed on.
	 */
	public void updateOrder(boolean network, final boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				getActivity(true, loadMore);
			} else {
				getActivity(true, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			getActivity(true, loadMore);
		}
	}


	/**
	 * loadMore advances pageNum by one, otherwise it returns to 1. For example, two load-mores
	 * after a refresh request page 3 with rows 10. A load-more made while a request is pending
	 * sends nothing and gives its page back.
	 */
	private void getActivity(final boolean isNet, final boolean loadMore) {
		// A refresh made while a request is pending still sets pageNum to 1 but sends nothing.
		if (loadMore) {
			pageNum++;
		} else {
			pageNum = 1;
		}
		if (networkTask == null) {
			networkTask = NetworkTask
					.create("https://api.example:8081/souguangApp/store/getActivity/"+app.info.getStoreid())
					.appendBody("rows", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("token", app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("活动列表:" + result);
					SingleDataResponse<ActivityListBean> rs = SingleDataResponse
							.parse(result, ActivityListBean.class);
					// Only a response accepted by ErrorChecker reaches setData; any other response
					// leaves the list as it was.
					if (ErrorChecker.success(act, rs, true)) {
						setData(rs.data.getData(), loadMore);
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					// Marks the list as loading for this kind of request; onTaskDone clears it
					// with the same loadMore flag.
					listView.setLoading(loadMore, true);
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					listView.setLoading(loadMore, false);
					// Clearing the field lets getActivity send again; until onTaskDone runs,
					// further calls send nothing.
					networkTask = null;
					// After a cache read on first load, page 1 is fetched once from the network;
					// clearing firstLoad stops it from repeating.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateOrder(true, false);
					}
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			}, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
		} else if (loadMore) {
			pageNum--;
		}
	}

	@Override
	public void onLoadMore() {
		updateOrder(true, true);
	}

	@Override
	public void onRefresh() {
		updateOrder(true, false);
	}

	/**
	 * A refresh replaces the adapter's list and a load-more appends to it. For example, 10 rows
	 * followed by a load-more returning 4 gives 14 rows, while a refresh returning 10 gives 10.
	 */
	private void setData(List<Activitys> data, boolean loadMore) {
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLongClick(int id) {
		showDialog("确认删除当前活动?",id);
	}

	
	@Override
	public void onItemClick(int id) {
		editActivitys(id);
	}
	
	/**
	 * Builds a new Dialog on every call from my_dialog, hiding its edit area and showing text as a
	 * plain confirmation. The content, edit_layout and button fields are overwritten each time.
	 */
	private void showDialog(String text,final int id) {
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.my_dialog, null, false);
		content = (EditText) convertView.findViewById(R.id.content);
		edit_layout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
		edit_layout.setVisibility(View.GONE);
		content_text = (TextView) convertView.findViewById(R.id.content_text);
		content_text.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			content_text.setText(text);
		}
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView
				.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only on confirm; cancel and a touch outside just close the dialog.
				delectActivity(id);
				dialog.dismiss();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	
	/**
	 * Offline, only a toast is shown. The networkTaskOne guard drops a second delete while one is
	 * pending. On success onRefresh reloads page 1, so the deleted row leaves the list.
	 */
	private void delectActivity(int id){
		System.out.println("删除该活动的id=="+id);
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTaskOne == null) {
				networkTaskOne = NetworkTask
						.create("https://api.example:8081/souguangApp/activity/delect/" + id)
						.appendBody("token", app.info.getToken());
				networkTaskOne.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("删除活动===" + result);
						Response response =  Response.parse(result);
						if (ErrorChecker.success(act, response, true)) {
							UIUtils.toast(ctx, "删除活动成功!", 3000);
							onRefresh();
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
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTaskOne = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}
	}
	
	/**
	 * Fetches the tapped activity's details and opens CreateActivity with them under the
	 * activityDetails extra. The top bar's right button opens the same screen without this extra.
	 */
	private void editActivitys(int id){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTaskTwo == null) {
				networkTaskTwo = NetworkTask
						.create("https://api.example:8081/souguangApp/activity/edit/" + id)
						.appendBody("token", app.info.getToken());
				networkTaskTwo.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("查看活动详情===" + result);
						SingleDataResponse<ActivityDetails> rs = SingleDataResponse.parse(result, ActivityDetails.class);
						if (ErrorChecker.success(act, rs, true)) {
							Intent intent = new Intent(ctx,CreateActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("activityDetails", rs.data);
							intent.putExtras(bundle);
							startActivity(intent);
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
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTaskTwo = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}
	}
	
	/**
	 * Set in setEvent; onDestroy unregisters it only when it is non-null.
	 */
	public BroadcastReceiver receiver;
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
