/*
 * Lets a store create a new activity or edit an existing one by choosing a title image and a set
 * of commodities, then posting both to the server. The mode is fixed in initViews from whether an
 * ActivityDetails extra arrived. The image is picked by camera or gallery in
 * showPickPictureDialog, returns through onActivityResult, and is uploaded by uploadImage, whose
 * result URL lands in imgs. Commodity ids come back from CommodityActivity and are kept both as
 * selectIds and as the comma string ids. The top bar's right button checks both and calls
 * addOrUpdateActivity.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ActivityDetails;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.FileUploader;
import com.oblania.utils.FileUtils;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ActionSheetDialog;
import com.oblania.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CreateActivity extends BaseActivity{

	private TopBar topBar;
	private RelativeLayout commodity_activity;
	private RoundAngleImageView activity_img;
	private TextView isSelect;
	private TextView edit_title;
	private JobnewApplication app;
	private NetworkTask networkTask;
	private ActivityDetails activityDetails;
	private ArrayList<String> images = new ArrayList<String>();
	private FileUploader fileUploader;
    private CustomProgressDialog progressDialog = null;
    /**
     * Target file for a camera capture; onActivityResult reads it back under REQUEST_TAKE_PHOTO,
     * so it must survive until the camera returns.
     */
    private File file;
	/**
	 * Comma-separated commodity ids sent as "ids"; while it is empty the submit button refuses to
	 * post.
	 */
	private String ids="";
	/**
	 * Full URL of the last successfully uploaded image; it stays null until an upload succeeds.
	 */
	private String imgs;
	private int action; //1添加 2编辑
	public static final int REQUEST_SELECT_DATA_ONE=1;
	public static final int REQUEST_TAKE_PHOTO=11;
	public static final int REQUEST_PICK_PHOTO=22;
	private static final int EDIT_ACTION_ADD =1;
	private static final int EDIT_ACTION_UPDATE =2;
	/**
	 * Parsed form of ids, handed to CommodityActivity as the current selection.
	 */
	private List<Integer> selectIds = new ArrayList<Integer>();

	@Override
	protected int initLayout() {
		return R.layout.create_activity;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		fileUploader = new FileUploader(act);
		// Must run before the null check below, because whether the extra was present decides add
		// versus edit mode.
		init();
		topBar = (TopBar) findViewById(R.id.create_activity_tbr);
		edit_title = (TextView) findViewById(R.id.edit_title);
		if (activityDetails==null) {
			topBar.setTitle("创建活动");
			edit_title.setText("添加活动标题图片");
			action = EDIT_ACTION_ADD;
			// Because a fresh object is created here, activityDetails is non-null in both modes
			// when initData runs below.
			activityDetails = new ActivityDetails();
		}else {
			topBar.setTitle("编辑活动");
			edit_title.setText("编辑活动标题图片");
			action = EDIT_ACTION_UPDATE;
		}
		commodity_activity = (RelativeLayout) findViewById(R.id.commodity_activity);
		activity_img = (RoundAngleImageView) findViewById(R.id.activity_img);
		isSelect = (TextView) findViewById(R.id.isSelect);
        // One dialog is shared by the image upload and the submit request; each shows it on start
        // and hides it when done.
        if (progressDialog==null) {
        progressDialog = CustomProgressDialog.createDialog(ctx);
		}
        initData();
	}
	
	private void init() {
		activityDetails = (ActivityDetails) getIntent().getSerializableExtra("activityDetails");
	}

	private void initData() {
		if (activityDetails!=null) {
			initImg(activityDetails.getImgUrl());
			ids = activityDetails.getIds();
			if (!TextUtils.isEmpty(ids)) {
				isSelect.setText("已编辑");
			}
			// An ids value of "3,7" becomes the list [3, 7].
			selectIds= initSelectData(ids);
		}
	}

	private void initImg(String img) {
		ImageLoader.getInstance().displayImage(img,
				activity_img, ImageLoderUtil.getInstance().getoptions());
			
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void process() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				if (TextUtils.isEmpty(ids)) {
					UIUtils.toast(ctx, "请选择活动商品", 3000);
				}else {
					String imgStr="";
					// In edit mode a missing new upload falls back to the activity's existing
					// image URL; in add mode an upload is required, and the method returns before
					// posting.
					if (action==EDIT_ACTION_UPDATE) {
						if (TextUtils.isEmpty(imgs)) {
							imgStr = activityDetails.getImgUrl();
						}else {
							imgStr = imgs;
						}
					}else if (action==EDIT_ACTION_ADD) {
						if (TextUtils.isEmpty(imgs)) {
							UIUtils.toast(ctx, "请上次活动图片", 3000);
							return;
						}else {
							imgStr = imgs;
						}
					}
					addOrUpdateActivity(imgStr);
				}
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		activity_img.setOnClickListener(clickListener);
		commodity_activity.setOnClickListener(clickListener);
	}
	
	 private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int btnId = v.getId();
				Intent intent = null;
				boolean need_start = false;
				switch (btnId) {
				
				case R.id.activity_img:
					showPickPictureDialog();
					break;
				
				case R.id.commodity_activity:
				    intent = new Intent(ctx, CommodityActivity.class);
				    // Passes the current selection along; the chosen list comes back in
				    // onActivityResult under REQUEST_SELECT_DATA_ONE.
				    intent.putIntegerArrayListExtra("selectData", (ArrayList<Integer>)selectIds);
				    startActivityForResult(intent, REQUEST_SELECT_DATA_ONE);
					need_start = false;
					break;
				
				}
				if (need_start)
					startActivity(intent);
			}
		};
		
		private void showPickPictureDialog() {
			// The camera branch replaces this with a file named by a random UUID; if that creation
			// returns null, file stays null and no photo is taken.
			file = FileUtils.getNewImageFile();
			
			new ActionSheetDialog(ctx)
			.builder()
			.setCancelable(false)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							file = FilesUtils.getInstance().createExtFile(UUID.randomUUID().toString() + ".jpg");
							if(file == null){
								return ;
							}
							

							// The captured photo is written to file and handled under
							// REQUEST_TAKE_PHOTO.
							PictureUtils.getInstance().takePhoto(act, file, REQUEST_TAKE_PHOTO);
							
						}
					})
			.addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
						
							// The picked image comes back as a content Uri under
							// REQUEST_PICK_PHOTO, where it is resolved to a path.
							PictureUtils.getInstance().selectPicture(act, REQUEST_PICK_PHOTO);
						}
					}).show();
		}
		
		/**
		 * The imgs parameter shadows the field of the same name and carries the URL chosen in
		 * rightBtnClick.
		 */
		private void addOrUpdateActivity(String imgs) {
			if (!CommonUtils.isNetworkAvailable(ctx)) {
				Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			} else {
				// A non-null networkTask means a request is still in flight, so repeated taps post
				// nothing; onTaskDone clears it.
				if (networkTask == null) {
					System.out.println("activityDetails======="+activityDetails);
				
						if (action==EDIT_ACTION_UPDATE) {
							// Edit mode sends the activity's own id under "id", while add mode
							// sends the store id under the same key.
							networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/activity/update/"+app.info.getToken());
							networkTask.appendBody("id", activityDetails.getId()+"");
							networkTask.appendBody("img", imgs);
						}else if (action==EDIT_ACTION_ADD) {
							networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/activity/add/"+app.info.getToken());
							networkTask.appendBody("id", app.info.getStoreid());
							networkTask.appendBody("img", imgs);
						}
						networkTask.appendBody("ids", ids);
						networkTask.doPost2(new NetworkTaskListener() {
						
						@Override
						public void onTaskSuccess(NetworkTask task, String result) {	
							System.out.println("活动添加or编辑==="+result);
							Response rs = Response.parse(result);
							if (ErrorChecker.success(act, rs, true)) {
								UIUtils.toast(ctx, "添加活动成功!", 3000);
								// Tells the activity list screen to refresh before this screen
								// closes.
								sendBroadcast(new Intent(ActivityManagementActivity.ACTION_REFRESH));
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
							progressDialog.dismiss();
							Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
							
						}
						
						@Override
						public void onTaskDone(NetworkTask task) {
				            if (progressDialog.isShowing()) {
				            	progressDialog.dismiss();
				            }
							// Clearing the task here re-enables submitting after success, error or
							// any other finish.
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
			switch (requestCode) {
			case REQUEST_SELECT_DATA_ONE:
				if (resultCode == RESULT_OK) {
					if (data!=null) {
						// Replaces the whole selection with the list the picker returned.
						selectIds = (List<Integer>) data.getSerializableExtra("selectData");
						System.out.println("创建活动页面===selectData=="+selectIds);
						// A null or empty returned list leaves ids as it was, so the earlier
						// selection string is still submitted.
						if (selectIds!=null && selectIds.size()>0) {
							ids = getSelectData(selectIds);
							if (!TextUtils.isEmpty(ids)) {
								isSelect.setText("已编辑");
							}
						}
					}
				}
				break;
			case REQUEST_TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					// file is null when the camera branch could not create its target file, and
					// then nothing is uploaded.
					if(file != null){
						
						
						System.out.println("take path===================="+file.getAbsolutePath());						
						uploadImage(file.getAbsolutePath());
					}
				}
				break;
			case REQUEST_PICK_PHOTO:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					String path = PictureUtils.getInstance().getPath(this, uri);
					
					System.out.println("select path===================="+path);
					
					uploadImage(path);
				}
				break;
			
			default:
				break;

			}
		}

		
		
		/**
		 * Turns a comma list into integers, e.g. "12,5" gives [12, 5]; null or empty input gives
		 * an empty list, and a non-numeric piece throws NumberFormatException.
		 */
		private List<Integer> initSelectData(String content) {
			List<String> selectStr = new ArrayList<String>();
			List<Integer> selects = new ArrayList<Integer>();
			if (!TextUtils.isEmpty(content)) {
				// The regex "[,]" matches a single comma, so the split works like splitting on
				// ",".
				String[] str = content.split("[,]");
				selectStr = Arrays.asList(str);
			}
			if (selectStr!=null&&selectStr.size()>0) {
				for (int i = 0; i < selectStr.size(); i++) {
					selects.add(Integer.parseInt(selectStr.get(i)));
				}
				return selects;
			}else {
				return selects;
			}
			
		}
		
		/**
		 * Joins ids with commas and no trailing comma, e.g. [12, 5] gives "12,5"; an empty list
		 * gives "".
		 */
		private String getSelectData(List<Integer> data) {
			String str="";
			for (int i : data) {
				// str is empty only before the first number, so only the first number goes in
				// without a leading comma.
				if (TextUtils.isEmpty(str)) {
					str +=i;
				}else {
					str = str+","+i;
				}
			}
			return str;
		}
		/**
		 * Compresses the image to bytes, then uploads it with the extension taken from its path,
		 * e.g. "/a/b.jpg" gives ".jpg".
		 */
		private void uploadImage(String file) {
	    	byte[] data = ImageUtil.getImageByteData(file);
	    	if(data == null){
	    		UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
	    	}else{
	    		String ext = file.substring(file.lastIndexOf("."));    		
	    		fileUploader.upload(data, ext, new UploadListener() {
					
					@Override
					public void onUploadSuccess(String fileName) {
						System.out.println("onUploadSuccess=======http://cdn.shop.example/"+fileName);
						   // The full URL built from the returned file name is what rightBtnClick
						   // later submits, and it is shown in the title image at once.
						   imgs = "http://cdn.shop.example/"+fileName;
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
						// On failure imgs keeps its previous value, so an earlier successful
						// upload is still the one used.
						UIUtils.toast(act, "文件上传失败"+msg, Toast.LENGTH_SHORT, true);						
					}
					
					@Override
					public void onUploadDone() {
						 if (progressDialog.isShowing()) {
							 progressDialog.dismiss();
			             }												
					}
				});
	    	}
	    }
		
	
}
