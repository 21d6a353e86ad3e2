/*
 * Shows a shop-information form that works in one of two modes, chosen by whether the launching
 * intent carries a "setUpShopBean" extra. With the bean, setEvent copies each non-empty value into
 * its field and disables that field, always disables the service number field, and hides the
 * submit button. Without the bean, the head image and the submit button get the shared click
 * listener. A taken or picked photo comes back through onActivityResult to uploadImage, whose
 * success callback stores the image URL in imgs. Submitting runs checkData, which requires a shop
 * name, that URL, a real name and an ID number that passes Validate, and then addStore posts them.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SetUpShopBean;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.FileUploader;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ActionSheetDialog;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

/**
 * 完善资料
 */
public class PerfectInformationActivity extends BaseActivity {

	private JobnewApplication app;
	private CircleImageView edit_civ_head;
	private EditText et_user_name;//店铺名称
	private Button btn_submit;
	private EditText et_name;
	private EditText et_identity;
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Non-null while an addStore request is in flight; addStore does nothing while it is set, and
	 * onTaskDone clears it, so repeated taps send one request.
	 */
	private NetworkTask networkTask;
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_PICK_PHOTO = 2;
	/**
	 * Target of a camera capture, set just before the camera is launched and read back in
	 * onActivityResult for REQUEST_TAKE_PHOTO.
	 */
	private File file;
	private FileUploader fileUploader;
	/**
	 * URL of the last successful upload; it stays null until an upload succeeds, and checkData
	 * refuses to submit while it is empty.
	 */
	private String imgs;
	private EditText service_number;
	/**
	 * Non-null only when the intent carries the "setUpShopBean" extra, which switches setEvent
	 * into display mode.
	 */
	private SetUpShopBean setUpShopBean;

	@Override
	protected int initLayout() {
		return R.layout.perfect_information;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		fileUploader = new FileUploader(act);
		topBar = (TopBar) findViewById(R.id.perfect_information_tbr);
		edit_civ_head = (CircleImageView) findViewById(R.id.edit_civ_head);//编辑头像
		btn_submit = (Button) findViewById(R.id.btn_submit);//提交按钮
		et_user_name = (EditText) findViewById(R.id.et_user_name);//店铺名称
	
		et_name = (EditText) findViewById(R.id.et_name);//真实姓名
		et_identity = (EditText) findViewById(R.id.et_identity);//身份证号
		service_number = (EditText)findViewById(R.id.service_number);//商务编号

		// Created once and shared by the upload and submit callbacks, which show it when work
		// starts and dismiss it when work ends.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		setUpShopBean = (SetUpShopBean) getIntent().getSerializableExtra("setUpShopBean");
	}

	@Override
	protected void process() {

	}
	
	/**
	 * A null or empty URL falls back to the default drawable; any other URL is loaded into the
	 * round head view by ImageLoader.
	 */
	private void initImg(String img ){
		if (TextUtils.isEmpty(img)){
			edit_civ_head.setImageResource(R.drawable.default_image);
		}else{
			ImageLoader.getInstance().displayImage(img, edit_civ_head);
		}
	}

	@Override
	protected void setEvent() {
		if (setUpShopBean !=null){
			topBar.setTitle("基本信息");
			btn_submit.setVisibility(View.GONE);
			// Each field is filled and disabled only when the bean has a value for it, so empty
			// values leave their fields editable even though submit is hidden.
			if (!TextUtils.isEmpty(setUpShopBean.getName())){
				et_user_name.setEnabled(false);
				et_user_name.setText(setUpShopBean.getName());
			}	
			initImg(setUpShopBean.getImgUrl());
			if (!TextUtils.isEmpty(setUpShopBean.getRealName())){
				et_name.setEnabled(false);
				et_name.setText(setUpShopBean.getRealName());
			}
			if (!TextUtils.isEmpty(setUpShopBean.getIdentificationCards())){
				 et_identity.setEnabled(false);
				 et_identity.setText(setUpShopBean.getIdentificationCards());
			} 
			if (!TextUtils.isEmpty(setUpShopBean.getExtendNum())){
				service_number.setText(setUpShopBean.getExtendNum());
			}else {
				service_number.setText("未绑业务编号");
			}
			service_number.setEnabled(false);
		}else {
			// Listeners are attached only in edit mode, so in display mode tapping the head image
			// does nothing.
			btn_submit.setOnClickListener(clickListener);
			edit_civ_head.setOnClickListener(clickListener);
			topBar.setTitle("完善资料");
		}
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

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			boolean isStartActivity = false;
			switch (v.getId()) {
			case R.id.edit_civ_head:
				new ActionSheetDialog(ctx)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("拍照",
								ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// 打开摄像头
										file = FilesUtils
												.getInstance()
												.createExtFile(
														UUID.randomUUID()
																.toString()
																+ ".jpg");
										// When no file was created, the camera is not launched and
										// the field stays null.
										if (file != null) {
											PictureUtils.getInstance().takePhoto(act, file, REQUEST_TAKE_PHOTO);
										}
									}
								})
						.addSheetItem("从手机相册选择",
								ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										PictureUtils.getInstance()
												.selectPicture(act,REQUEST_PICK_PHOTO);
										}
								}).show();
				isStartActivity = false;
				break;
				case R.id.btn_submit:
				checkData();
				isStartActivity = false;
			default:
				break;
			}

			if (isStartActivity) {
				startActivity(intent);
			}
		}
	};

	/* 检查数据 */
	private void checkData() {
		// Checks run in order and stop at the first failure with a toast; unlike the real name and
		// ID, the shop name is not trimmed.
		String name = this.et_user_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			UIUtils.toast(ctx, "请完善店铺名称", 3000);
			return;
		}

		// Only the upload success callback sets imgs, so a picture must be uploaded before
		// submitting.
		if (TextUtils.isEmpty(imgs)) {
			UIUtils.toast(ctx, "请完善店铺图片", 3000);
			return;
		}

		String userName = this.et_name.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(ctx, "请输入真实姓名!", Toast.LENGTH_SHORT).show();
			return;
		}
		String identity = this.et_identity.getText().toString().trim();
		System.out.println(Validate(identity)+"身份证");
		if (!Validate(identity)) {
			Toast.makeText(ctx, "请输入正确的身份证号!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The service number is optional; an empty value reaches addStore, which leaves it out of
		// the request body.
		String service_number_text = service_number.getText().toString().trim();
		addStore(name, imgs, userName, identity,service_number_text);
	}

	/**
	 * 添加店铺
	 */
	private void addStore(String name, String imgUrl, String userName,
			String identity,String service_number_text) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				 // The user's token from the application object is appended to the request path.
				 networkTask = NetworkTask
						.create("https://shop.example:8081/souguangApp/store/addStore/"
										+ app.info.getToken())
						.appendBody("name", name).appendBody("imgUrl", imgUrl) // 店铺头像
						.appendBody("realName", userName)
						.appendBody("identificationCards", identity);
				if (!TextUtils.isEmpty(service_number_text)){
					networkTask .appendBody("extendNum",service_number_text);
				}
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("开店流程-填写基础信息==="+result);
						// Only when ErrorChecker accepts the parsed response does the screen
						// broadcast ACTION_REFRESH_DATA and close.
						Response response = Response.parse(result);
						if (ErrorChecker.success(act, response, true)) {
							UIUtils.toast(ctx, "填写基础信息提交到后台成功!", 3000);
							sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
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
						// Error handling dismisses the dialog itself, and onTaskDone dismisses it
						// again only if it is still showing.
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Clearing the task after success or failure lets a later tap submit
						// again.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// The camera writes into the file prepared before launch, so its absolute path is
				// uploaded directly.
				if (file != null) {
					System.out.println("take path===================="
							+ file.getAbsolutePath());
					uploadImage(file.getAbsolutePath());
				}
			}
			break;
		case REQUEST_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				// The gallery returns a Uri, which PictureUtils turns into a file path before
				// upload.
				uri = data.getData();
				String path = PictureUtils.getInstance().getPath(this, uri);
				System.out.println("select path===================="
						+ path);
				uploadImage(path);
			}
			break;
		default:
			break;
		}
	}

	/* 上传图片 */
	private void uploadImage(String path) {
		// Compressed bytes come back from ImageUtil, or null when compression fails, which stops
		// the upload with a toast.
		byte[] data = ImageUtil.getImageByteData(path);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}
		// The extension keeps the dot, for example "/a/b.jpg" gives ".jpg"; a file name without
		// one takes ".jpg", the format the data was compressed to.
		String ext = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".")) : ".jpg";
		fileUploader.upload(data, ext, new UploadListener() {
			@Override
			public void onUploadSuccess(String key) {
				System.out.println("onUploadSuccess=======" + "http://img.example/"+key);
				// The key returned by the uploader is turned into a public URL, shown at once and
				// kept for checkData.
				imgs = "http://img.example/"+key;
				initImg(imgs);
			}

			@Override
			public void onUploadStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onUploadFailed(String msg) {
				// A failed upload leaves imgs unchanged, so an earlier successful upload still
				// counts.
				UIUtils.toast(act, "文件上传失败" + msg, Toast.LENGTH_SHORT, true);
			}

			@Override
			public void onUploadDone() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		});
	}
	/**
	 * 判断身份证是否合法
	 */
	public  boolean Validate(String idCard) {
		// Only 18-character input can pass; null, empty or other lengths fall through to false.
		if (!TextUtils.isEmpty(idCard)) {
			if (idCard.length() == 18) {
				// The array holds seventeen weights, one for each of the leading seventeen
				// characters.
				int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8,
	                    4, 2 };
				int sum = 0;
				try {
					// Each of the first seventeen characters is parsed as a number, and any
					// non-digit throws. For example, seventeen "1" digits give a weighted sum of
					// 7+9+10+5+8+4+2+1+6+3+7+9+10+5+8+4+2 = 100.
					for (int i = 0; i < idCard.length() - 1; i++) {
						String curValue = idCard.substring(i, i + 1);
						Integer valInt = new Integer(curValue);
						sum =  sum + valInt.intValue() * weight[i];
					}
				} catch (NumberFormatException e) {
					// 前17位含非数字字符
					return false;
				}
				String iCardLast = idCard.substring(idCard.length() - 1,
						idCard.length());
				// This table maps the weighted sum modulo 11 to the expected last character; "x"
				// matches either case. For example, a sum of 56 gives 56 % 11 = 1, so the last
				// character must be "0".
				String last[] = { "1", "0", "x", "9", "8", "7", "6", "5", "4",
	                    "3", "2" };
				// A sum modulo 11 always lies in 0 to 10, which fits the eleven-entry table. With
				// the sum of 100 above, 100 % 11 = 1 selects "0", so "111111111111111110" is
				// accepted.
				String trueLast = last[sum % 11];
				if (trueLast.equalsIgnoreCase(iCardLast)) {
					return true;
				}
			}
		}
		return false;
	}

}
