/*
 * Shows another user's profile and lets the current user add or delete them as a friend, open a
 * private chat with them, or edit a note on them. The VisitingFriends object read from the intent
 * in initViews supplies the ids that every request and the chat use, so it must be set before
 * process, setEvent or any click sends anything. The profile query fills `data`, and setData then
 * copies it into the views. The query, add and delete calls each keep their own NetworkTask field,
 * which is non-null only while that request runs, and all three share one progress dialog that is
 * shown in onTaskReady and dismissed in onTaskDone.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.VisitingFriends;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class PersonalInformationActivity extends BaseActivity {

	private TopBar topBar;
	private TextView user_name, number, autograph,add_friend,message;
	private ImageView level_img;
	private RelativeLayout name_layout;
	/**
	 * In-flight guards, one per endpoint: networkTask is for the profile query, networkTaskOne for
	 * deletion and networkTaskTwo for adding. Each is set when its request is created and cleared
	 * in its onTaskDone, so a repeat tap while the request runs does nothing.
	 */
	private NetworkTask networkTask,networkTaskOne,networkTaskTwo;
	/**
	 * Profile as returned by the server. It stays null until the first successful query, and the
	 * name layout click checks for that before opening the note editor.
	 */
	private VisitingFriends data;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Profile handed in by the caller under the "visitingFriends" extra. Its uid and type go into
	 * every request body, and its rid, name and head are used to start the chat.
	 */
	private VisitingFriends visitingFriends;
	private TextView title;
	private Button cancel_button, confirm_button;
	private Dialog dialog;
	private LayoutInflater inflater;
	public static final int REQUEST_UPDATE = 0x01;

	/**
	 * Shared listener for the add button, the message button and the name layout.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isStartActivity = false;
			Intent intent = null;
			switch (v.getId()) {
			case R.id.name_layout:// 如果是好友，则可点击修改备注
				// Only friends (isFriends == 1) may edit the note, so nothing happens before the
				// profile has arrived. The edited name comes back through onActivityResult with
				// REQUEST_UPDATE.
				if (data != null && data.getIsFriends() == 1) {
					isStartActivity = false;
					intent = new Intent(ctx, UpdateNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("visitingFriends", data);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_UPDATE);
				}
				break;
			case R.id.add_friend:// 添加好友
				friendsAdd();
				break;
			case R.id.message:// 开始聊天
				System.out.println("选择聊天时的用户信息visitingFriends------------==" + visitingFriends);
				// The chat is keyed by the peer's rid turned into a string. The lines after it
				// push both users' names and avatars into RongIM: the peer's from visitingFriends
				// and the current user's from app.info.
				RongIM.getInstance().startPrivateChat(ctx, visitingFriends.getRid() + "", visitingFriends.getName());
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(visitingFriends.getRid() + "", visitingFriends.getName(), Uri.parse(visitingFriends.getHead())));
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(app.info.getId() + "", app.info.getName(), Uri.parse(app.info.getHeadPortrait())));
				RongIM.getInstance().setMessageAttachedUserInfo(true);
				break;
			default:
				break;
			}
			if (isStartActivity) {
				startActivity(intent);
			}
		}
	};

	@Override
	protected int initLayout() {
		return R.layout.personal_information;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.personal_information_tbr);
		user_name = (TextView) findViewById(R.id.user_name);
		number = (TextView) findViewById(R.id.number);
		autograph = (TextView) findViewById(R.id.autograph);
		add_friend = (TextView) findViewById(R.id.add_friend);
		message = (TextView) findViewById(R.id.message);
		level_img = (ImageView) findViewById(R.id.level_img);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		// 创建进度条提示框
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// 获取上一页传过来的VisitingFriends对象
		visitingFriends = (VisitingFriends) getIntent().getSerializableExtra("visitingFriends");
	}

	@Override
	protected void setEvent() {
		// The right button only opens the delete confirmation; the left button closes the screen.
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				showDialog();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		add_friend.setOnClickListener(clickListener);
		message.setOnClickListener(clickListener);
		name_layout.setOnClickListener(clickListener);
	}

	@Override
	protected void process() {
		qryPerInfo();
	}

	/**
	 * Builds a new confirmation dialog on every tap. Confirm starts the delete request and
	 * dismisses the dialog straight away, without waiting for the response.
	 */
	private void showDialog() {
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.dialog, null, false);
		title = (TextView) convertView.findViewById(R.id.title);
		title.setText("确认删除该逛友?");
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsDel();
				dialog.dismiss();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 获取用户个人信息
	 */
	private void qryPerInfo() {
		// 判断是否有可用的网络
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Skipped while a query is already running. onTaskDone clears the field, so a later call,
		// such as the one from onActivityResult, can query again.
		if (networkTask == null) {
			networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/friends/qryPerInfo");
			// sid is the viewed user's uid and uid is the current user's id, so the server can
			// answer from the current user's side, including isFriends.
			networkTask.appendBody("token", app.info.getToken()).appendBody("type", visitingFriends.getType()).appendBody("uid", app.info.getId()).appendBody("sid", visitingFriends.getUid() + "");
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("逛友个人中心===" + result);// 获取用户个人信息
					SingleDataResponse<VisitingFriends> rs = SingleDataResponse.parse(result, VisitingFriends.class);
					// data is replaced and the views refilled only when the response passes
					// ErrorChecker; otherwise any earlier profile stays on screen.
					if (ErrorChecker.success(act, rs, true)) {
						data = rs.data;
						setData();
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
					// Query errors are shown as a toast, while the add and delete calls only print
					// theirs.
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Clearing the field reopens the guard checked above.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}

	/**
	 * Requires data to be non-null; it is only called after a successful query. Empty text fields
	 * are set to "" rather than keeping the layout's default text. An isFriends of 0 shows the add
	 * button; any other value hides it and puts the delete icon on the top bar. A level string
	 * other than the five listed leaves the badge unchanged.
	 */
	private void setData() {
		if (!TextUtils.isEmpty(data.getName())) {
			user_name.setText(data.getName());
		} else {
			user_name.setText("");
		}
		if (!TextUtils.isEmpty(data.getNumber())) {
			number.setText(data.getNumber());
		} else {
			number.setText("");
		}
		if (!TextUtils.isEmpty(data.getAutograph())) {
			autograph.setText(data.getAutograph());
		} else {
			autograph.setText("");
		}
		if (data.getIsFriends() == 0) {// 不是好友
			add_friend.setVisibility(View.VISIBLE);
		} else {
			add_friend.setVisibility(View.GONE);
			topBar.setRightBtnDrawable(R.drawable.del);
		}
		if (!TextUtils.isEmpty(data.getLevel())) {
			if (data.getLevel().equals("ordinary")) {
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordinary));
			} else if (data.getLevel().equals("silver")) {
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.silver));
			} else if (data.getLevel().equals("gold")) {
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.gold));
			} else if (data.getLevel().equals("platinum")) {
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.platinum));
			} else if (data.getLevel().equals("masonry")) {
				level_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.masonry));
			}
		}
	}

	/**
	 * 删除好友
	 */
	private void friendsDel() {
		if (networkTaskOne == null) {
			networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/friends/del");
			// gid is the viewed user's uid, and utype is always sent as "seller".
			networkTaskOne.appendBody("uid", app.info.getId()).appendBody("gid", visitingFriends.getUid() + "").appendBody("type", visitingFriends.getType()).appendBody("utype", "seller").appendBody("token", app.info.getToken());
			networkTaskOne.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("删除逛友" + result);
					Response rs = Response.parse(result);
					if (ErrorChecker.success(act, rs, true)) {
						UIUtils.toast(ctx, "删除好友成功!", 3000);
						// On success a broadcast asks any listening friends list to refresh, and
						// then this screen closes, because the profile shown is no longer a
						// friend.
						sendBroadcast(new Intent(Constant.ReceiverAction.REFRESH_VISITING_FRIENDS_LIST));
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
					System.out.println(error);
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

	/**
	 * 添加好友
	 */
	private void friendsAdd() {
		if (networkTaskTwo == null) {
			networkTaskTwo = NetworkTask.create("https://shop.example:8081/souguangApp/friends/add");
			// Adding only sends the request. Neither data nor the add button changes, so the
			// button stays visible until the profile is queried again.
			networkTaskTwo.appendBody("uid", app.info.getId()).appendBody("gid", visitingFriends.getUid() + "").appendBody("type", visitingFriends.getType()).appendBody("token", app.info.getToken());
			networkTaskTwo.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("添加逛友" + result);
					Response rs = Response.parse(result);
					if (ErrorChecker.success(act, rs, true)) {
						UIUtils.toast(ctx, "添加好友信息发送成功!", 3000);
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
					networkTaskTwo = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_UPDATE:
			if (resultCode == RESULT_OK && data != null) {
				String nameStr = data.getStringExtra("name");
				// A non-empty name returned by the note editor is shown directly. An empty one
				// triggers a fresh profile query, so the name from the server is shown again.
				if (!TextUtils.isEmpty(nameStr)) {
					user_name.setText(nameStr);
				} else {
					UIUtils.toast(ctx, "访问网络后去原来的名称展示", 3000);
					qryPerInfo();
				}
			}
			break;
		default:
			break;
		}
	}

}
