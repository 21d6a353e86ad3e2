/*
 * Fetches the current user's seller profile and fills in the avatar, background, name, points and
 * signature. process starts a single request whose path carries the token. When the response
 * passes the check and has non-null data, initData fills the views. The progress dialog is shown
 * when the task is ready and closed on error or when the task is done.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.HandGoBean;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的首逛号
 */
public class MyHandgoAccountNumberActivity extends BaseActivity {
	private JobnewApplication app;
	/**
	 * Non-null only while the profile request runs; getDetil does nothing while it is set.
	 */
	private NetworkTask networkTask;
	private TopBar topBar;
	//头像,背景,姓名,积分,签名
	private CircleImageView user_avatar;
	private ImageView handgo_bg;
	private TextView name,currentIntegral,autograph;
	//加载框
	private CustomProgressDialog progressDialog=null;

	@Override
	protected int initLayout() {
		return R.layout.my_handgo_account_number;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.my_handgo_account_number_tbr);
		user_avatar=(CircleImageView)findViewById(R.id.user_avatar);
		handgo_bg=(ImageView)findViewById(R.id.handgo_bg);
		name=(TextView)findViewById(R.id.name);
		currentIntegral=(TextView)findViewById(R.id.currentIntegral);
		autograph=(TextView)findViewById(R.id.autograph);
		if(progressDialog==null){
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}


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

	}

	@Override
	protected void process() {

		/**
		 * 初始化信息
		 */
		getDetil();


	}

	/***
	 * 首逛号信息
	 */
	private void getDetil(){

		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		if (networkTask == null) {
			// The token goes into the URL path, and no body fields are added.
			networkTask = NetworkTask.create("https://handgo.example:8081/souguangApp/seller/detil/"+app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("查看首逛号详情==="+result);
					SingleDataResponse<HandGoBean> rs=SingleDataResponse.parse(result, HandGoBean.class);
					if(ErrorChecker.success(act, rs, true)==true){
						if(rs.data!=null){
							initData(rs.data);
						}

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
					// On error the dialog is closed and the error text is shown as a toast.
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// Clearing the field allows a later call to getDetil to start a new request.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});



		}

	}

	/***
	 * 填充数据
	 */
	private void initData(HandGoBean bean){

		System.out.println("图片地址=="+bean.getHeadPortrait());
		//头像
		if(TextUtils.isEmpty(bean.getHeadPortrait())){
			user_avatar.setImageResource(R.drawable.default_img);
		}else{
			ImageLoader.getInstance().displayImage(bean.getHeadPortrait(), user_avatar, ImageLoderUtil.getInstance().getoptions());
		}
		//姓名
		if(!TextUtils.isEmpty(bean.getName())){
			name.setText(bean.getName());
		}else{
			// Empty fields are set to "" so that any placeholder text from the layout does not
			// remain.
			name.setText("");
		}
		//积分
		if(!TextUtils.isEmpty(bean.getCurrentIntegral())){
			// Example: a value of "120" is shown as "积分:120".
			currentIntegral.setText("积分:"+bean.getCurrentIntegral());
		}else{
			currentIntegral.setText("");
		}
		//签名
		if(!TextUtils.isEmpty(bean.getAutograph())){
			autograph.setText(bean.getAutograph());
		}else{
			autograph.setText("");
		}
		//背景
		if(TextUtils.isEmpty(bean.getHeadPortrait())){
			handgo_bg.setImageResource(R.drawable.default_img);
		}else{
			ImageLoader.getInstance().displayImage(bean.getHeadPortrait(), handgo_bg, ImageLoderUtil.getInstance().getoptions());
		}
	}


}
