/*
 * Edits a product description as a list of ProductDesListItem rows and returns the edited list to
 * the caller under "bean". process loads any list passed in the "bean" extra into the adapter. The
 * add-image button offers camera or gallery, onActivityResult turns the result into a file path,
 * and addImage compresses and uploads it. Each successful upload appends an image row with the
 * uploaded URL followed by a type-1 row with no content. The submit button sends adapter.data back
 * as the result.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.bryant.app.BaseActivity;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.ProductDesAdapter;
import com.oblania.bean.ProductDesListItem;
import com.oblania.utils.FileUploader;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class CommodityDescriptionActivity extends BaseActivity {

	/**
	 * Request codes passed to PictureUtils and matched in onActivityResult.
	 */
	public static final int REQUEST_TAKE_PHOTO = 101;

	public static final int REQUEST_PICK_PHOTO = 102;

	public static final int EDIT_PRODUCT_DES = 11;

	private TopBar topBar;

	private ListView contentList;

	private ProductDesAdapter adapter;

	private View addImageBt, submitBt;

	private CustomProgressDialog progressDialog = null;

	/**
	 * Target file for the camera; it must stay set until onActivityResult reads its absolute path.
	 */
	private File file;

	private FileUploader fileUploader;

	private ArrayList<ProductDesListItem> pdli;

	@Override
	protected int initLayout() {
		return R.layout.commodity_description;
	}

	@Override
	protected void initViews() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		fileUploader = new FileUploader(act);
		topBar = (TopBar) findViewById(R.id.commodity_description_tbr);
		topBar.getRightBtn().setVisibility(View.INVISIBLE);
		contentList = (ListView) findViewById(R.id.content_list);
		addImageBt = findViewById(R.id.add_image_bt);
		submitBt = findViewById(R.id.submit_bt);
		adapter = new ProductDesAdapter(ctx);
		contentList.setAdapter(adapter);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				CommodityDescriptionActivity.this.finish();
			}
		});
		addImageBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPickPictureDialog();
			}
		});

		submitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("bean", adapter.data);
				setResult(RESULT_OK, data);
				CommodityDescriptionActivity.this.finish();
			}
		});
	}

	@Override
	protected void process() {

		// The adapter takes the caller's list instance itself, so edits go into that list and
		// submit returns it.
		pdli = (ArrayList<ProductDesListItem>) getIntent().getSerializableExtra(
				"bean");
		if (pdli != null) {
			adapter.data = pdli;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择或者拍照获取图片
	 */
	private void showPickPictureDialog() {
		new ActionSheetDialog(ctx)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// 生成一个文件对象
								file = FilesUtils.getInstance().createExtFile(
										UUID.randomUUID().toString() + ".jpg");
								if (file != null) {
									// 调用拍照界面
									PictureUtils.getInstance().takePhoto(act,
											file, REQUEST_TAKE_PHOTO);
								}
							}
						})
				.addSheetItem("从手机相册选择",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// 从系统图库中选择图片
								PictureUtils.getInstance().selectPicture(act,
										REQUEST_PICK_PHOTO);
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			// The camera result carries no path, so the stored file is used; a cancelled shot
			// leaves it unused.
			if (resultCode == RESULT_OK && file != null) {
				addImage(file.getAbsolutePath());
			}
			break;
		case REQUEST_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				// 得到数据
				Uri uri = data.getData();
				String path = PictureUtils.getInstance().getPath(this, uri);
				addImage(path);
			}
			break;
		}
	}

	private void addImage(String file) {
		byte[] imageByte = ImageUtil.getImageByteData(file);
		// A null byte array means compression failed, so a toast is shown and nothing is uploaded.
		if (imageByte == null) {
			UIUtils.toast(act, "图片压缩失败", 0, true);
		} else {
			// 图片的后缀
			String ext = file.lastIndexOf(".") < 0 ? ".jpg" : file.substring(file.lastIndexOf("."));
			fileUploader.upload(imageByte, ext, new UploadListener() {

				@Override
				public void onUploadSuccess(String name) {
					System.out
							.println("onUploadSuccess=======http://image-bucket.example/"
									+ name);
					// The bucket base URL plus the returned name forms the address stored in the
					// new image row.
					addImageToContent("http://image-bucket.example/" + name);
				}

				@Override
				public void onUploadStart() {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onUploadFailed(String msg) {
					UIUtils.toast(act, "文件上传失败" + msg, 0, true);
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

	private void addImageToContent(String imageUrl) {
		// Type 2 holds the image URL and a type-1 row with null follows it, so after two uploads
		// the list ends image, type-1, image, type-1.
		adapter.data.add(new ProductDesListItem(2, imageUrl));
		adapter.data.add(new ProductDesListItem(1, null));
		adapter.notifyDataSetChanged();
		// Scrolls to the last row so the newly added pair is visible.
		contentList.setSelection(adapter.getCount() - 1);
	}
}
