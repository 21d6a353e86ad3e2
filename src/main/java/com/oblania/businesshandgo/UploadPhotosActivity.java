/*
 * Collects image URLs for one store-setup step and posts them as one comma-joined string. Images
 * reach the images list in two ways: a camera shot returned to onActivityResult is uploaded alone,
 * and a gallery selection announced by the "update_image_adapter" broadcast is uploaded from
 * Bimp.selectList one file after another through batchUploadImage and uploadNext. Each successful
 * upload appends the returned file URL and rebuilds the grid. When a SetUpShopBean is passed in,
 * the bean's saved images are shown instead, the rules and submit button are hidden, and Bimp.max
 * is set to their count, which onDestroy puts back. The mark extra decides the request: mark 1
 * sends imgsz with storeStep "five" and needs the agreement, and mark 2 sends imgs with storeStep
 * "four".
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.FileUploader;
import com.oblania.utils.FileUtils;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ActionSheetDialog;
import com.oblania.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UploadPhotosActivity extends BaseActivity {

	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_SELECT_PHOTO = 2;
	/**
	 * Request code for the agreement screen; only a RESULT_OK answer to it sets isAgree.
	 */
	public static final int REQUEST_DATA = 3;	
	private TopBar topBar;
	private TextView contentText;
	private LinearLayout rule_layout;
	private ExpandGridView gridview;
	private Button btn_submit;
	private TextView agreement;
	private ImageView img;
	private LayoutInflater inflater;
	private SetUpShopBean setUpShopBean;
	private String title,content;
	private JobnewApplication app;
	/**
	 * Read from the intent with -1 when absent; setEvent, onSubmit and addStore branch on it.
	 */
	private int mark;
	private FileUploader fileUploader;
	/**
	 * Target file for the camera; onActivityResult reads it back for REQUEST_TAKE_PHOTO, so it
	 * must still hold the same file when the result arrives.
	 */
	private File file;
	private NetworkTask networkTask;
	/**
	 * During a batch, uploadCount is the index into Bimp.selectList and totalCount is that list's
	 * size when the batch started.
	 */
	private int uploadCount,totalCount;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Image URLs in grid order, either preloaded from the bean or added by uploads; the grid
	 * always has one extra cell after them.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private BroadcastReceiver updateImageReceiver;
	private List<String> listpic = new ArrayList<String>();
	/**
	 * Checked only when mark is 1.
	 */
	private boolean isAgree=false;
	
	@Override
	protected int initLayout() {
		return R.layout.upload_photos;
	}
	
	@Override
	protected void initViews() {
		app = (JobnewApplication)getApplication();
		fileUploader = new FileUploader(act);
		inflater=LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.upload_photos_tbr);
		contentText = (TextView) findViewById(R.id.content);
		rule_layout = (LinearLayout) findViewById(R.id.rule_layout);
		gridview = (ExpandGridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btn_submit = (Button) findViewById(R.id.btn_submit);
		agreement = (TextView) findViewById(R.id.agreement);
		img = (ImageView) findViewById(R.id.img);
		// One dialog, shared by the submit request and all upload callbacks.
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		adapter=new GridAdapter();
		gridview.setAdapter(adapter);
		// setEvent and addStore depend on these four extras.
		setUpShopBean = (SetUpShopBean)getIntent().getSerializableExtra("setUpShopBean");
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		mark=getIntent().getIntExtra("mark", -1);
	}
	
	@Override
	protected void setEvent() {
		if (!TextUtils.isEmpty(title)) {
			topBar.setTitle(title);
		}
		if (!TextUtils.isEmpty(content)) {
			contentText.setText(content);
		}
		// With a bean, the list matching mark (imgsz for 1, imgs otherwise) is copied into images.
		if (setUpShopBean!=null) {
			rule_layout.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			if (mark==1) {//mark==1 上传营业执照
				if (setUpShopBean.getImgsz()!=null&&setUpShopBean.getImgsz().size()>0) {
					for (String string : setUpShopBean.getImgsz()) {
						images.add(string);
					}
					// Setting max to the copied count makes the add cell hidden in getView; e.g. 3
					// saved images give max 3, so the cell at position 3 is hidden.
					Bimp.max=setUpShopBean.getImgsz().size();
					System.out.println("setUpShopBean.getImgsz().size()=="+setUpShopBean.getImgsz().size());
				}
			} else {
				if (setUpShopBean.getImgs()!=null&&setUpShopBean.getImgs().size()>0) {
					for (String string : setUpShopBean.getImgs()) {
						images.add(string);
					}
					Bimp.max=setUpShopBean.getImgs().size();
					System.out.println("setUpShopBean.getImgsz().size()=="+setUpShopBean.getImgs().size());
				}
			}
		} else {
			// Without a bean, the rules row with the agreement link shows only for mark 1.
			if (mark==1) {
				rule_layout.setVisibility(View.VISIBLE);
			} else {
				rule_layout.setVisibility(View.GONE);
			}			
		}
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {}
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ctx, BusinessAgreementActivity.class);
				startActivityForResult(intent, REQUEST_DATA);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position images.size() is the trailing add cell; any other position opens
				// PhotoActivity at that index with the whole list.
				if (position ==images.size()){
					showPickPictureDialog();
				} else {
					Intent intent = new Intent(UploadPhotosActivity.this,PhotoActivity.class);
					intent.putStringArrayListExtra("images", images);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		updateImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action 1 starts the batch upload of Bimp.selectList; action 2 removes every URL
				// in Bimp.del from images and redraws; other values are ignored.
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					doBatchUploadImage();
				} else if (action == 2) {
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
	}

	private void showPickPictureDialog() {
		// The camera item replaces this with a new external file before taking the photo; the
		// gallery item does not use it.
		file = FileUtils.getNewImageFile();
		new ActionSheetDialog(ctx)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照",ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								System.out.println("拍照？");
								file = FilesUtils.getInstance().createExtFile(UUID.randomUUID().toString()+ ".jpg");
								PictureUtils.getInstance().takePhoto(UploadPhotosActivity.this, file,REQUEST_TAKE_PHOTO);
							}
						})
				.addSheetItem("从手机相册选择",ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Room left under the limit, e.g. max 9 with 4 images leaves 5;
								// SelectPicActivity is started without a request code, so its
								// picks come back through the broadcast.
								Bimp.canSelectCount=Bimp.max-images.size();
								Intent intent = new Intent(UploadPhotosActivity.this, SelectPicActivity.class);
								startActivity(intent);
							}
						}).show();
	}

	@Override
	protected void process() {

	}	
	
	/**
	 * Checks run in order: at least one image, then the agreement for mark 1, then the post.
	 */
	public void onSubmit(View v) {
		String imagesString=getImageString();
		if (TextUtils.isEmpty(imagesString)) {
			Toast.makeText(ctx, "请添加服务图片", Toast.LENGTH_SHORT).show();
		} else {
			if (mark==1&&!isAgree) {
				Toast.makeText(ctx, "请确认是否同意商家协议！", Toast.LENGTH_SHORT).show();
			} else {
				addStore(imagesString);
			}
		}
	}
	
	/**
	 * Joins with commas, e.g. [a, b] gives "a,b"; an empty list gives an empty string, which
	 * onSubmit rejects.
	 */
	private String getImageString() {
		String imagesString = "";
		for (String string : images) {
			if (TextUtils.isEmpty(imagesString)) {
				imagesString += string;
			} else {
				imagesString += ("," + string);
			}
		}
		return imagesString;
	}
	
	private void addStore(String imagesString) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
        	// The task stays non-null while a post is in flight, so another tap does nothing until
        	// onTaskDone clears it.
        	if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://api.example:8081/souguangApp/store/addStore/"+ app.info.getToken())
						.appendBody("id", app.info.getStoreid());
				if (mark==1) {//mark==1 上传营业执照
					networkTask.appendBody("storeStep", "five");
				} else {
					networkTask.appendBody("storeStep", "four");
				}
				// Mark values other than 1 and 2 send no image field.
				switch (mark) {
				case 1:
					networkTask.appendBody("imgsz", imagesString);
					break;
				case 2:
					networkTask.appendBody("imgs", imagesString);
					break;
				default:
					break;
				}
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTask = null;
					}
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("开店流程-认证资料or上传店铺照片==="+ result);
						Response rs = Response.parse(result);
						// On success, listeners of ACTION_REFRESH_DATA are told to reload and the
						// screen closes.
						if (ErrorChecker.success(act, rs, true)) {
							sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
							finish();
						}
					}
					@Override
					public void onTaskCanceled(NetworkTask task) {}
					@Override
					public void onTaskError(NetworkTask task, String error) {
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}
				});
			}
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO://拍照
			if (resultCode == RESULT_OK) {
				// The photo path comes from the file field, not from the returned intent.
				if (file == null)
					return;
				String path = file.getAbsolutePath();
				if (!TextUtils.isEmpty(path)) {
					singleUploadImage(path);
				}
			}
			break;
		case REQUEST_DATA:
			if (resultCode == RESULT_OK) {
				// Agreement accepted: the flag is set and the checkbox image shows checked.
				isAgree=true;
				img.setBackgroundResource(R.drawable.reg_ischeck);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * An empty selection uploads nothing; otherwise the chain starts at index 0 and each
	 * onUploadDone calls uploadNext, so files go one at a time in list order.
	 */
	private void doBatchUploadImage() {
		totalCount=Bimp.selectList.size();
		if (totalCount>=1) {
			uploadCount=0;		
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}
	
	private void batchUploadImage(String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		// A picture that cannot be compressed is skipped like a failed upload; the rest of the
		// selection is sent, and the dialog closes after the last.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			uploadNext();
			return;
		}
		// Extension with its dot, e.g. "dir/a.jpg" gives ".jpg".
		String ext = file.substring(file.lastIndexOf("."));
		fileUploader.upload(data, ext, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				images.add("http://files.example/" + fileName);
				refreshGrid();
			}
			@Override
			public void onUploadStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			@Override
			public void onUploadFailed(String msg) {
				UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
			}
			@Override
			public void onUploadDone() {
				uploadNext();
			}
		});
	}

	/** 传下一张；最后一张之后关闭进度框 */
	private void uploadNext() {
		// E.g. totalCount 3: calls after indices 0, 1 and 2 raise uploadCount to 1, 2 and 3, and
		// the third stops the chain and closes the dialog.
		uploadCount++;
		if (uploadCount<totalCount) {
			batchUploadImage(Bimp.selectList.get(uploadCount));
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * One upload outside the batch chain: it leaves uploadCount alone and closes the dialog itself
	 * in onUploadDone.
	 */
	private void singleUploadImage(String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}
		String ext = file.substring(file.lastIndexOf("."));
		fileUploader.upload(data, ext, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess=======http://files.example/" + fileName);
				images.add("http://files.example/" + fileName);
				refreshGrid();
			}
			@Override
			public void onUploadStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			@Override
			public void onUploadFailed(String msg) {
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

	@Override
	protected void onDestroy() {
		// 关闭后不再接收选图/删图广播；查看时改过的上限恢复为默认的9张
		unregisterReceiver(updateImageReceiver);
		if (setUpShopBean != null) {
			Bimp.max = 9;
		}
		super.onDestroy();
	}

	/**
	 * A fresh adapter is set so the grid redraws from the current images list.
	 */
	private void refreshGrid(){
		gridview.setAdapter(new GridAdapter());
	}
	
	private GridAdapter adapter;
	public class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell more than there are images, for the add button.
			return images.size()+1;
		}
		@Override
		public Object getItem(int arg0) {
			return images.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the holder kept in the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The trailing cell shows the add icon and is hidden when the image count equals
			// Bimp.max, e.g. 9 images with max 9.
			if (position ==images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				ImageLoader.getInstance().displayImage(images.get(position), holder.image);
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
	}	
}
