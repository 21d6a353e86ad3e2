/*
 * Shows a paged list of people asking to be added as friends under the notice id passed in the
 * intent, and lets the user agree to one of them. process() builds the adapter and asks for page
 * 1, and the list's pull-to-refresh and load-more callbacks go through getFriendsAddList, which
 * hands any non-empty page to setData. Agreeing goes through friendsAgree; on success it
 * broadcasts a refresh of the visiting friends list and reloads page 1. Each kind of request is
 * kept in its own field while it runs, so a second call of the same kind is dropped until
 * onTaskDone clears that field.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.adapter.AddFriendsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.VisitingFriends;
import com.oblania.bean.VisitingFriendsList;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 陌生人添加列表
 *
 */
public class NewHandGoFriendsActivity extends BaseActivity implements OnVisitingFriendsItemActionListener,PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;
	private LayoutInflater inflater;
	private AddFriendsAdapter adapter;
	/**
	 * Non-null only while a list request is running; its onTaskDone sets it back to null.
	 */
	private NetworkTask networkTask;
	/**
	 * Non-null only while an agree request is running, kept apart from networkTask so the two can
	 * run at once.
	 */
	private NetworkTask networkTaskOne;
	private CustomProgressDialog progressDialog=null;
	/**
	 * Sent as "sid" with every list request.
	 */
	private String id;//通知ID
	/**
	 * One-based page number of the last page asked for, paired with rowNum (10) as the page size.
	 */
	private int pageNum=1;
	private int rowNum=10;
	private JobnewApplication app;
	@Override
	protected int initLayout() {
		return R.layout.new_hand_go_friends;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.new_hand_go_friends_tbr);
        inflater = LayoutInflater.from(ctx);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.data_list);
        if (progressDialog == null) {
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
       // Null when the starting intent carries no "id" extra.
       id=getIntent().getStringExtra("id");
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener(){

			@Override
			public void rightBtnClick() {
				
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
        	
        });
		// Sent once as the screen's events are wired, so any receiver of this action can reload
		// the notice list.
		sendBroadcast(new Intent(Constant.ReceiverAction.REFRESH_NOTICE_LIST));
	}

	@Override
	protected void process() {
		// Must exist before the first request, because setData reads and replaces adapter.data.
		adapter = new AddFriendsAdapter(ctx, 3);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		getFriendsAddList(true, false);
	}
	/**
	 * 陌生人列表
	 */
	private void getFriendsAddList(boolean isNet, final boolean isLoadMore) {
		// Load-more moves to the next page and any other call starts again at page 1. A load-more
		// that sends nothing (see below) gives its page back.
		if (isLoadMore) {// 上拉加载
			pageNum++;
		} else {
			pageNum = 1;
		}
		System.out.println("通知id=="+id);
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			// Example: with pages 1 and 2 shown, a load-more raises pageNum to 3; with no network
			// it drops back to 2, so the next try asks for page 3 again.
			if (isLoadMore) pageNum--;
			// Ends whichever indicator was running, the refresh one or the load-more one.
			listView.setLoading(isLoadMore, false);
		} else if (networkTask == null) {
			//网络加载
			networkTask = NetworkTask.create("https://shop-api.example:8081/souguangApp/friends/addList").
					      appendBody("page",pageNum+"").
					      appendBody("rows",rowNum+"").
					      appendBody("token", app.info.getToken()).
					      appendBody("sid",id).
					      appendBody("uid", app.info.getId());
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<VisitingFriendsList> rs = SingleDataResponse.parse(result, VisitingFriendsList.class);
					if (ErrorChecker.success(act, rs, true)) {
						// A missing or empty page changes nothing on screen.
						if (rs.data.getData() != null && rs.data.getData().size() > 0) {
							setData(rs.data.getData(), isLoadMore);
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
					// Also runs after an error, so the pull or load-more indicator never stays
					// stuck.
					listView.setLoading(isLoadMore, false);
					// Without this reset every later list request would be dropped by the null
					// check above.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		} else if (isLoadMore) {
			pageNum--;
		}
	}
	private void setData(List<VisitingFriends> data, boolean loadMore) {
		// A load-more page goes after the rows already shown.
		if (loadMore) {
			// The incoming list is changed in place. Example: 10 rows shown plus a new page of 10
			// gives 20 rows, old ones first.
			data.addAll(0, adapter.data);
		}
		adapter.data = data;
		listView.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}
	@Override
	public void onAddFriendsClick(VisitingFriends bean) {
		
	}

	@Override
	public void onAgreeAddFriendsClick(VisitingFriends bean) {
		UIUtils.toast(ctx, "同意", 3000);
		// The chosen row's uid is sent as "id" in the agree request.
		friendsAgree(bean.getUid());
	}

	@Override
	public void onInvitationFriendsClick(VisitingFriends bean) {
		
	}

	@Override
	public void onContactFriendsClick(VisitingFriends bean) {
		
	}

	@Override
	public void onItemClick(VisitingFriends bean) {
		
	}

	/**
	 * 其他商家--好友接口
	 * 
	 * @param id
	 */
	private void friendsAgree(int id) {
     // A second agree while one is running is dropped, not queued.
     if(networkTaskOne==null){
     networkTaskOne=NetworkTask.create("https://shop-api.example:8081/souguangApp/friends/agree").
     appendBody("uid", app.info.getId()).
     appendBody("id", id+"").
     appendBody("type", "seller").
	 appendBody("token", app.info.getToken());
     networkTaskOne.doPost2(new NetworkTaskListener() {
		
		@Override
		public void onTaskSuccess(NetworkTask task, String result) {
			System.out.println("同意被添加为对方逛友"+result);
			Response rs=Response.parse(result);
			if(ErrorChecker.success(act, rs, true)){
				sendBroadcast(new Intent(Constant.ReceiverAction.REFRESH_VISITING_FRIENDS_LIST));
				// Reloads from page 1, which resets pageNum and replaces the whole list.
				getFriendsAddList(true, false);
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
			// Errors here are only printed, not shown to the user.
			System.out.println(error);
		}
		
		@Override
		public void onTaskDone(NetworkTask task) {
			if (progressDialog.isShowing()) {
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
	public void onLoadMore() {
		// Asks for the page after pageNum and appends it.
		getFriendsAddList(true, true);
	}

	@Override
	public void onRefresh() {
		// Starts again at page 1 and replaces the list.
		getFriendsAddList(true, false);
	}

}
