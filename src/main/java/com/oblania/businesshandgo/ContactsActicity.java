/*
 * Shows which of the phone's contacts the server knows as friends, in an alphabet-indexed list
 * with a search box that filters them and buttons that send friend requests. process reads the
 * device contacts, turns them into JSON with Gson and calls showPhoneLayout, which swaps the
 * phone-list layout into mainLayout and posts that JSON to the server. The reply is stored in
 * visitingFriendsList and passed to setData, which gives each friend a first-letter key, sorts the
 * friends and fills both the side bar and the list. Typing in the search box swaps in a fresh
 * search-result layout and filters visitingFriendsList into it. Both adapters send taps back
 * through this activity's listener methods.
 */
package com.oblania.businesshandgo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.adapter.AddFriendsAdapter;
import com.oblania.adapter.VisitingFriendsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SearchBean;
import com.oblania.bean.UserSortModel;
import com.oblania.bean.VisitingFriends;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.MailListUtils;
import com.oblania.view.CharacterParser;
import com.oblania.view.ClearEditText;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.PinyinComparator;
import com.oblania.view.SideBar;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsActicity extends BaseActivity implements OnVisitingFriendsItemActionListener {

	private TopBar topBar;
	private LinearLayout mainLayout, phoneContactsLayout, searchResultLayout;
	private ListView listView;
	private SideBar sideBar;

	private LayoutInflater inflater;
	private TextView whether_to_search;
	private ExpandableHeightListView searchList;
	private ClearEditText search;
	// 填充 手机联系人布局数据 或 搜索结果数据
	private List<SearchBean> list = new ArrayList<SearchBean>();
	/**
	 * Friends the server returned for the uploaded contacts. setData and filterData both read this
	 * list, and only a non-empty reply replaces it.
	 */
	private List<VisitingFriends> visitingFriendsList = new ArrayList<VisitingFriends>();

	private VisitingFriendsAdapter sortAdapter;// 分类adapter
	/** 上边 哪一个侧边栏 */
	private List<UserSortModel> sourceDataList;
	/** 下边 搜索来的list */
	private AddFriendsAdapter adapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	/**
	 * Each one is non-null while its request is in flight, so calling getFriendsPhones or
	 * friendsAdd again during that time sends nothing. onTaskDone sets it back to null.
	 */
	private NetworkTask networkTask, networkTaskOne;

	private CustomProgressDialog progressDialog = null;
	private JobnewApplication app;
	/**
	 * Contacts JSON built once in process and sent as the phoneJSON body field on every friends
	 * request.
	 */
	private String friendsPhonesJson = null;

	@Override
	protected int initLayout() {
		return R.layout.contacts_list;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.contacts_tbr);
		inflater = LayoutInflater.from(ctx);
		search = (ClearEditText) findViewById(R.id.search);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		whether_to_search = (TextView) findViewById(R.id.whether_to_search_text);
		
		// One dialog serves both requests: each shows it when ready and dismisses it when done.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		// The tap returns to the contacts layout only while the label reads 取消 ("cancel"). With
		// any other text the tap does nothing.
		whether_to_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (whether_to_search.getText().toString().equals("取消")) {
					showPhoneLayout();
				}
			}

		});

		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// Gaining focus brings up the keyboard and the cancel label. Losing focus hides
				// both and the clear icon.
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
					whether_to_search.setVisibility(View.VISIBLE);
					search.setHasFoucs(hasFocus);
					// On focus, the clear icon appears only if the box already holds text.
					search.setClearIconVisible(search.getText().length() > 0 ? true : false);
				} else {

					whether_to_search.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);// 隐藏软键盘
					search.setClearIconVisible(false);

				}

			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// 当输入框里面的value值为空时，更新为原始列表，否则为过滤数据列表
				showSearchResultLayout();
				// Every change, including one to empty text, first rebuilds the search layout and
				// its adapter. filterData writes into that adapter, so the order of these two
				// calls matters.
				filterData(arg0.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});
	}

	@Override
	protected void process() {
		// Device contacts as SearchBean items. This list is only serialized, never displayed.
		list = MailListUtils.getInstance().getPhoneContacts(ctx);
		System.out.println("获取手机联系人返回列表========" + list);

		Gson gson = new GsonBuilder().create();

		friendsPhonesJson = gson.toJson(list);

		showPhoneLayout();
	}

	// 手机联系人 布局
	private void showPhoneLayout() {
		System.out.println("进入------------展示联系人列表布局");
		// Clearing the text can fire the text watcher, which swaps in the search layout and shows
		// the cancel label. The steps below run after that, hide the label again and replace
		// mainLayout's content with the phone layout.
		search.setText("");
		search.clearFocus();
		whether_to_search.setVisibility(View.GONE);

		// The phone layout is inflated anew on each call, so listView and sideBar are looked up
		// again and hold no adapter until setData runs.
		phoneContactsLayout = (LinearLayout) inflater.inflate(R.layout.phone_contacts_lists, null)
				.findViewById(R.id.main_phone_contacts_layout);
		mainLayout.removeAllViews();
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(phoneContactsLayout, parmas);

		listView = (ListView) phoneContactsLayout.findViewById(R.id.listView);
		sideBar = (SideBar) phoneContactsLayout.findViewById(R.id.sidrbar);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no friend has that letter, and then the list
				// does not scroll.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// The friends already held show at once in the rebuilt list; a new reply replaces them.
		if (visitingFriendsList.size() > 0) setData(visitingFriendsList);
		System.out.println("获取到手机联系人 然后转换成json---------------" + friendsPhonesJson);
		// A non-empty JSON sends the request; getFriendsPhones itself skips it while an earlier
		// one is still running.
		if (!TextUtils.isEmpty(friendsPhonesJson)) {
			getFriendsPhones();
		} else {
			UIUtils.toast(ctx, "未获取到手机联系人", 3000);
		}
	}

	/**
	 * Builds a new layout and a new AddFriendsAdapter on each call. The adapter gets no data here;
	 * filterData supplies it.
	 */
	private void showSearchResultLayout() {
		whether_to_search.setVisibility(View.VISIBLE);

		searchResultLayout = (LinearLayout) inflater.inflate(R.layout.search_result_layout, null).findViewById(
				R.id.main_search_result_layout);
		searchList = (ExpandableHeightListView) searchResultLayout.findViewById(R.id.search_list_prl);
		searchList.setExpanded(true);

		mainLayout.removeAllViews();
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(searchResultLayout, parmas);

		adapter = new AddFriendsAdapter(ctx, 2);
		adapter.setOnItemActionListener(this);
	}

	/**
	 * 根据输入框中的值来过滤数据列表，并且更新适配器的数据
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<VisitingFriends> filterDataList = new ArrayList<VisitingFriends>();
		// Empty text shows every friend by handing over visitingFriendsList itself rather than a
		// filtered copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = visitingFriendsList;
		} else {
			filterDataList.clear();

			for (VisitingFriends sortModel : visitingFriendsList) {
				String name = sortModel.getName();
				// A friend matches when the typed text appears anywhere in the name, or when the
				// spelling from characterParser starts with it. For a spelling "abcdef", typing
				// "abc" matches through the spelling, but "def" matches only if it also appears in
				// the name.
				if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr)) {
					filterDataList.add(sortModel);
				}
			}
		}
		// 调用更新数据的方法。
		setFilterDataList(filterDataList);
		System.out.println("filterDateList============" + filterDataList);
	}

	private void setFilterDataList(List<VisitingFriends> data) {
		// Setting the adapter again on the new searchList and invalidating it redraws the list
		// with the filtered data.
		adapter.data = data;
		searchList.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 获取到手机联系人 然后这里把联系人列表发送到服务端 等通讯录好友返回列表 然后adapter加载数据 adapter.setdata()
	 */

	private void getFriendsPhones() {
		// With no network, a toast appears, no request goes out and the progress dialog stays
		// hidden.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();

		} else {
			if (networkTask == null) {
				// The body carries the user's id and token from app.info together with the
				// contacts JSON.
				networkTask = NetworkTask.create("https://app.example:8081/souguangApp/friends/phones").appendBody("uid", app.info.getId()).appendBody("phoneJSON", friendsPhonesJson).appendBody("token", app.info.getToken());
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask arg0, String arg1) {
						System.out.println("手机联系人===" + arg1);
						ListDataResponse<VisitingFriends> rs = ListDataResponse.parse(arg1, VisitingFriends.class);
						if (ErrorChecker.success(act, rs, true)) {
							// A null or empty friend list in a successful reply keeps the list
							// already shown.
							if (rs.data != null && rs.data.size() > 0) {
								visitingFriendsList = rs.data;
								setData(rs.data);
							}
						}

					}

					@Override
					public void onTaskReady(NetworkTask arg0) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}

					}

					@Override
					public void onTaskError(NetworkTask arg0, String arg1) {
						// On error the dialog closes and the server or network message is shown as
						// a toast.
						progressDialog.dismiss();
						Toast.makeText(ctx, arg1, Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onTaskDone(NetworkTask arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Resetting to null lets the next showPhoneLayout send the request again.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask arg0) {

					}
				});
			}
		}
	}

	private void setData(List<VisitingFriends> data) {
		// Each friend is wrapped with a sort letter and then ordered by pinyinComparator before
		// the side bar and list are filled.
		sourceDataList = filledData(data);
		Collections.sort(sourceDataList, pinyinComparator);
		List<String> letters = new ArrayList<String>();
		// Builds the side bar letters without repeats, in order of first appearance in the sorted
		// list. Sorted keys A, A, B give [A, B].
		for (int i = 0; i < sourceDataList.size(); i++) {
			if (!letters.contains(sourceDataList.get(i).getSortLetters()))
				letters.add(sourceDataList.get(i).getSortLetters());
		}
		sideBar.setLetters(letters);
		// A new adapter is created on each call. This activity is its listener, so its add buttons
		// reach onAddFriendsClick.
		sortAdapter = new VisitingFriendsAdapter(ctx, sourceDataList, 2);
		listView.setAdapter(sortAdapter);
		sortAdapter.setOnItemActionListener(this);

		sideBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 为ListView填充数据 这边把list<bean> 转换成 userSortModel
	 * 
	 * @param data
	 * @return
	 */
	private List<UserSortModel> filledData(List<VisitingFriends> data) {
		List<UserSortModel> mSortList = new ArrayList<UserSortModel>();

		// The sort key is the first letter of the name's spelling, in upper case. A spelling "lin"
		// gives "L".
		for (int i = 0; i < data.size(); i++) {
			UserSortModel sortModel = new UserSortModel();
			sortModel.setUser(data.get(i));
			// 汉字转换成拼音
			String sortString = characterParser.getSpelling(data.get(i).getName()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 添加好友
	 */
	private void friendsAdd(final VisitingFriends bean) {
		if (networkTaskOne == null) {
			// The request names the current user and token from app.info, and the target by its
			// uid (sent as text) and type.
			networkTaskOne = NetworkTask.create("https://app.example:8081/souguangApp/friends/add").appendBody("uid", app.info.getId()).appendBody("gid", bean.getUid() + "").appendBody("type", bean.getType()).appendBody("token", app.info.getToken());
			networkTaskOne.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask arg0, String arg1) {
					System.out.println("添加逛友" + arg1);
					Response rs = Response.parse(arg1);
					if (ErrorChecker.success(act, rs, true)) {
						UIUtils.toast(ctx, "添加好友信息发送成功!", 3000);
					}
				}

				@Override
				public void onTaskReady(NetworkTask arg0) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask arg0, String arg1) {
					// Errors are only printed, with no toast, so the user sees just the dialog
					// closing.
					System.out.println(arg1);
				}

				@Override
				public void onTaskDone(NetworkTask arg0) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Resetting to null allows the next add request.
					networkTaskOne = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask arg0) {

				}
			});
		}
	}

	@Override
	public void onAgreeAddFriendsClick(VisitingFriends bean) {

	}

	@Override
	public void onAddFriendsClick(VisitingFriends bean) {
		System.out.println("通讯录搜索列表逛友点击了按钮 添加-----------");
		friendsAdd(bean);
	}

	@Override
	public void onInvitationFriendsClick(VisitingFriends bean) {
		// Invitation only shows a toast; no request is sent.
		UIUtils.toast(ctx, "邀请好友功能!", 3000);
	}

	@Override
	public void onItemClick(VisitingFriends bean) {

	}

	@Override
	public void onContactFriendsClick(VisitingFriends bean) {

	}

}
