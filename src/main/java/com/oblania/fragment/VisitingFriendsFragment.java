/*
 * Loads the user's friend list from the server, sorts it by the pinyin spelling of each name and
 * shows it with an alphabet side bar. process and a REFRESH_VISITING_FRIENDS_LIST broadcast both
 * call getFriendsList. A successful, non-empty reply goes through filledData, which tags each
 * friend with a first letter; setData then sorts the list, collects the letters for the side bar
 * and builds a fresh adapter. Touching a letter on the side bar scrolls to the first friend filed
 * under it, and tapping a row opens that friend's personal page.
 */
package com.oblania.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.adapter.VisitingFriendsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SearchBean;
import com.oblania.bean.UserSortModel;
import com.oblania.bean.VisitingFriends;
import com.oblania.bean.VisitingFriendsList;
import com.oblania.businesshandgo.PersonalInformationActivity;
import com.oblania.businesshandgo.R;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CharacterParser;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.PinyinComparator;
import com.oblania.view.SideBar;
import com.oblania.view.SideBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VisitingFriendsFragment extends BaseFragment implements OnVisitingFriendsItemActionListener{
	private Activity act;
	private LayoutInflater inflater;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	private List<SearchBean> list=new ArrayList<SearchBean>();
	private ListView listView;
	private SideBar sideBar;
	private VisitingFriendsAdapter sortAdapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	private List<UserSortModel> sourceDataList;
	//根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	private NetworkTask networkTask;
	private BroadcastReceiver refreshReceiver;//刷新通讯录好友列表广播接收者

	@Override
	protected int initLayout() {
		return R.layout.fragment_visiting_friends;
	}
	
	@Override
	protected void initViews(View view) {
		app = (JobnewApplication) ctx.getApplicationContext();
		act = getActivity();
		inflater = LayoutInflater.from(ctx);
		listView = (ListView) view.findViewById(R.id.listView);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listView.setSelection(position);
				}
			
			}
		});
		
	
	}

	@Override
	protected void setEvent() {
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
						
						getFriendsList(true, false);

					}
				
		};
		// A REFRESH_VISITING_FRIENDS_LIST broadcast reloads the whole friend list, until
		// onDestroyView unregisters it.
		ctx.registerReceiver(refreshReceiver, new IntentFilter(
				Constant.ReceiverAction.REFRESH_VISITING_FRIENDS_LIST));
	}

	@Override
	protected void process() {
		getFriendsList(true, false);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in setEvent, so broadcasts stop reaching this fragment once
		// its views are destroyed.
		ctx.unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}
	/**
	 * 通讯录已经添加好的好友列表
	 * */
	private void getFriendsList(boolean isNet, final boolean loadMore){
		// A refresh arriving while a request runs is dropped; onTaskDone clears the field so the
		// next one can go out.
		if (networkTask == null) {
			networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/friends/list")
					.appendBody("uid", app.info.getId())
					.appendBody("token", app.info.getToken());

			networkTask.doPost2(
					new NetworkTaskListener() {

						@Override
						public void onTaskSuccess(NetworkTask task, String result) {
							System.out.println("已添加好的逛友列表:" + result);
							SingleDataResponse<VisitingFriendsList> rs = SingleDataResponse.parse(result,
									VisitingFriendsList.class);
							// A failed, null or empty reply leaves the previous list, adapter and
							// side bar on screen.
							if (ErrorChecker.success(act, rs, true)&&
									rs.data.getData() != null&&rs.data.getData().size()>0) {
								setData(rs.data.getData());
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
							System.out.println(error);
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
					},
					isNet ? NetworkTask.MODE_NETWORK
							: NetworkTask.MODE_CACHE);
		}
	}
	private void setData(List<VisitingFriends> data) {
		// Each load builds a new sorted list and a new adapter instead of updating the old ones,
		// so the rows and the side bar always match the latest reply.
		sourceDataList = filledData(data);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDataList, pinyinComparator);
		// 收集不重复的首字母
		List<String> letters=new ArrayList<String>();
		// Scans in sorted order and keeps only the first of each letter, so sorted letters A, A,
		// C, D, D give the side bar A, C, D.
		for (int i = 0; i < sourceDataList.size(); i++) {
			if (!letters.contains(sourceDataList.get(i).getSortLetters())) {
				letters.add(sourceDataList.get(i).getSortLetters());
			}
		}
		//将索引字母传到SideBar中
		sideBar.setLetters(letters);
		sortAdapter = new VisitingFriendsAdapter(ctx, sourceDataList,1);
		listView.setAdapter(sortAdapter);
		sortAdapter.setOnItemActionListener(this);
	
		sideBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<UserSortModel> filledData(List<VisitingFriends> data) {
		List<UserSortModel> mSortList = new ArrayList<UserSortModel>();
		if (data != null && data.size() > 0) {

			for (int i = 0; i < data.size(); i++) {
				UserSortModel sortModel = new UserSortModel();
				sortModel.setUser(data.get(i));
				// 汉字转换成拼音
				if (!TextUtils.isEmpty(data.get(i).getName())) {
					String pinyin = characterParser.getSpelling(data.get(i)
							.getName());
					// Only the first character of the spelling counts, upper-cased; e.g. a
					// spelling starting "zh" gives Z, while one starting with a digit fails the
					// [A-Z] test and is filed under #, as are empty names.
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}
		}
		return mSortList;

	}

	@Override
	public void onAddFriendsClick(VisitingFriends bean) {
			
		
	  }

	/**
	 * 电话通讯录邀请好友
	 * */
	@Override
	public void onInvitationFriendsClick(VisitingFriends bean) {
			
 }

	 /**
	  * 联系(好友)
	  * */
	@Override
	public void onContactFriendsClick(VisitingFriends bean) {
			
			
		  }

	/**
	 * 进入好友个人中心
	 * */
	@Override
	public void onItemClick(VisitingFriends bean) {
		System.out.println("进入逛友个人中心");
				
		Intent intent = new Intent(ctx, PersonalInformationActivity.class);
		Bundle bundle = new Bundle();
		// The whole friend bean goes to the personal page as a Serializable extra under
		// "visitingFriends".
		bundle.putSerializable("visitingFriends", bean);
		intent.putExtras(bundle);
		startActivity(intent);
			}

	/**
	 * 同意添加好友
	 * */
	@Override
	public void onAgreeAddFriendsClick(VisitingFriends bean) {
			
			}

	
	


}
