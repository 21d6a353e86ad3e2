/*
 * Lets the user write an application text, attach images, and post both as an advertisement or
 * technology request, chosen by the "mark" extra. Camera shots come back through onActivityResult
 * to singleUploadImage. Gallery picks are uploaded when an "update_image_adapter" broadcast with
 * action 1 arrives, one file at a time through the batchUploadImage and uploadNext chain. Each
 * successful upload appends a URL to images and rebuilds the grid, which shows those images plus a
 * trailing add button. technology() joins the URLs with commas and submits them with the text, and
 * it finishes the activity with RESULT_OK on success.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.github.ggilrong.widget.LimitedEditText;
import com.oblania.app.JobnewApplication;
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
import java.util.UUID;

/**
 * Description: 申请技术和广告
 */

public class ApplyActivity extends  BaseActivity {

    private TopBar topBar ;
    private LayoutInflater inflater ;
    /**
     * Any value other than 1 or 2, including the default -1 from initViews, leaves the title
     * unchanged, and technology() then submits type technology.
     */
    private int mark; //1 广告  2 技术
    private LimitedEditText editText ;
    /**
     * Non-null only while a submission is in flight: technology() does nothing while it is set and
     * onTaskDone clears it, so repeated taps send one request.
     */
    private NetworkTask networkTask ;
    private CustomProgressDialog progressDialog = null;
    private ExpandGridView gridview ;
    private GridAdapter adapter ;
    /**
     * Uploaded image URLs in display order; the grid shows one cell per entry plus the add cell,
     * and removals from PhotoActivity arrive as broadcast action 2.
     */
    private ArrayList<String> images = new ArrayList<>();
    private BroadcastReceiver updateImageReceiver ;
    private JobnewApplication app ;
    private FileUploader fileUploader;

    /**
     * uploadCount indexes Bimp.selectList, and the batch chain stops once it reaches totalCount.
     */
    private int totalCount ; //总共需要上传的图片数目
    private int uploadCount ;//当前已上传的图片数目

    @Override
    protected int initLayout() {
        return R.layout.apply ;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        fileUploader = new FileUploader(act);
        topBar = (TopBar) findViewById(R.id.apply_tbr) ;
        inflater = LayoutInflater.from(this) ;
        editText = (LimitedEditText) findViewById(R.id.limitedEditText) ;
        // The dialog is created once and shared by the submit request and every upload; each
        // caller shows it only if it is hidden.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        gridview = (ExpandGridView) findViewById(R.id.gridview);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter();
        gridview.setAdapter(adapter);
        mark = getIntent().getIntExtra("mark",-1) ;
    }

    @Override
    protected void setEvent() {
        // Uses mark, topBar and gridview set in initViews, so it must run after that method.
        switch (mark){
                case 1://广告
                    topBar.setTitle("广告服务");
                    break;
                case 2://技术
                    topBar.setTitle("技术服务");
                    break;
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                //提交申请
                if(TextUtils.isEmpty(editText.getText().toString().trim())){
                    Toast.makeText(ctx,"请填写申请说明!",Toast.LENGTH_SHORT).show();
                }else {
                    technology(editText.getText().toString().trim()) ;
                }
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                //最后多一个添加图片按钮
                if (position == images.size()) {
                     showPickPictureDialog();
                } else {
                    Intent intent = new Intent(ApplyActivity.this, PhotoActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        updateImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Action 1 uploads whatever Bimp.selectList holds; action 2 drops every URL listed
                // in Bimp.del from images; other values are ignored.
                int action = intent.getIntExtra("action",0);
                if (action == 1) {
                    //批量上传图片
                    doBatchUploadImage();
                } else if (action == 2) {
                    //删除服务器图片
                    images.removeAll(Bimp.del);
                    refreshGrid();
                }
            }
        } ;
        // Listens for the "update_image_adapter" broadcast until onDestroy.
        registerReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
    }

    @Override
    protected void process() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setEvent so the receiver does not outlive the activity.
        unregisterReceiver(updateImageReceiver);
    }

    public static final int REQUEST_TAKE_PHOTO = 1;  //拍照
    public static final int REQUEST_SELECT_PHOTO = 2; //选择
    /**选择拍照或者打开图库**/
    private void showPickPictureDialog() {
        file = FileUtils.getNewImageFile() ;
        new ActionSheetDialog(ctx).builder().setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                System.out.println("拍照？");
                                // The camera writes to a new randomly named .jpg, and the path is
                                // kept in the file field so onActivityResult can upload it.
                                file = FilesUtils.getInstance().createExtFile(UUID.randomUUID().toString()+".jpg") ;
                                PictureUtils.getInstance().takePhoto(ApplyActivity.this, file, REQUEST_TAKE_PHOTO);
                            }
                        })
                .addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Limits the gallery pick so the total stays within Bimp.max; if max were
                        // 9 and 3 images were attached, 6 more could be picked.
                        Bimp.canSelectCount = Bimp.max - images.size() ;
                        Intent intent = new Intent(ApplyActivity.this, SelectPicActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private File file ;//拍照图片的文件名存储

    /**
     * Joins with commas and no trailing separator: ["a", "b"] gives "a,b"; with no images,
     * technology() leaves the imgs field out.
     */
    private String getImageString(){
        String allimgs = "" ;
        for(String i:images){
            if(TextUtils.isEmpty(allimgs)){
                allimgs+=i ;
            }else {
                allimgs+=","+i ;
            }
        }
        return allimgs ;
    }

    /*** 提交申请*/
    private void technology(String content) {
        // Checked before the in-flight guard, so an offline tap shows a toast and builds no
        // request.
        if(!CommonUtils.isNetworkAvailable(ctx)){
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            return ;
        }
        if(networkTask==null){
            // The session token from the application object is appended to the request path; the
            // body carries content, type and, when images exist, imgs.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/technology/add/"+app.info.getToken())
                    .appendBody("content",content);
            if(mark==1){
                networkTask.appendBody("type","advertisement") ;
            }else {
                networkTask.appendBody("type","technology") ;
            }
            String imgs = getImageString() ;
            if(!TextUtils.isEmpty(imgs)){
                networkTask.appendBody("imgs",imgs) ;
            }
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if(!progressDialog.isShowing()){
                        progressDialog.show() ;
                    }
                }
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("提交申请"+result);
                    Response rs1 = Response.parse(result);
                    // Only a successful response returns RESULT_OK and closes the screen;
                    // otherwise the text and images stay, so the user can resubmit.
                    if (ErrorChecker.success(act, rs1, false)) {
                        UIUtils.toast(ctx, "申请成功 等待后台审核!", 3000);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onTaskDone(NetworkTask task) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss() ;
                    }
                    // Clearing the field lets a later tap build and send a fresh request.
                    networkTask = null;
                }
                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_TAKE_PHOTO:
                // Only camera results are handled here; other request codes are ignored, and file
                // must still hold the path given to the camera.
                if(resultCode==RESULT_OK&&file!=null){
                    String path = file.getAbsolutePath();
                    if(!TextUtils.isEmpty(path)) {
                        singleUploadImage(path) ;
                    }
                }
                break;
        }
    }

    /**批量图片上传*/
    private void doBatchUploadImage(){
        // Starts the chain at index 0; an empty selection uploads nothing and shows no dialog.
        totalCount = Bimp.selectList.size();
        if (totalCount >= 1) {
            uploadCount = 0;
            batchUploadImage(Bimp.selectList.get(uploadCount));
        }
    }

    /**单个图片上传*/
    private void singleUploadImage(String file){
        // A null result means the image could not be compressed, so nothing is sent.
        byte[] data = ImageUtil.getImageByteData(file);
        if (data == null) {
            UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
        } else {
            // The extension keeps its dot: "/x/pic.jpg" yields ".jpg".
            String ext = file.substring(file.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                @Override
                public void onUploadStart() {
                    if(!progressDialog.isShowing()){
                        progressDialog.show() ;
                    }
                }

                @Override
                public void onUploadSuccess(String fileName) {
                    System.out.println("onUploadSuccess=======" + "http://cdn.example/" + fileName);
                    // The server's file name is prefixed with a fixed image host to form the URL
                    // stored and later submitted.
                    images.add("http://cdn.example/" + fileName);
                    refreshGrid();
                }

                @Override
                public void onUploadFailed(String msg) {
                    UIUtils.toast(act, "文件上传失败" + msg, Toast.LENGTH_SHORT, true);
                }

                @Override
                public void onUploadDone() {
                    // Closing the dialog here covers both success and failure of this single
                    // upload.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss() ;
                    }
                }
            });
        }
    }

    /**批量图片上传*/
    private void batchUploadImage(String file){
        // Uploads one entry of Bimp.selectList; the next file starts only from onUploadDone or the
        // compression-failure branch, so uploads run strictly one after another.
        byte[] data = ImageUtil.getImageByteData(file);
        if (data == null) {
            UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
            // A file that cannot be compressed is skipped like a failed upload.
            uploadNext();
        } else {
            String ext = file.substring(file.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                @Override
                public void onUploadStart() {
                   // The dialog stays open across the whole batch, because later files find it
                   // already showing and uploadNext closes it after the last one.
                   if(!progressDialog.isShowing()){
                       progressDialog.show() ;
                   }
                }

                @Override
                public void onUploadSuccess(String fileName) {
                    images.add("http://cdn.example/" + fileName);
                    refreshGrid();
                }

                @Override
                public void onUploadFailed(String msg) {
                    // A failed file is only reported; the chain still moves on from onUploadDone.
                    UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
                }

                @Override
                public void onUploadDone() {
                    uploadNext();
                }
            });
        }
    }

    /** 传下一张；最后一张之后关闭进度框 */
    private void uploadNext() {
        // With 3 selected files, indexes 0, 1 and 2 are uploaded; after the third, uploadCount
        // becomes 3, which is not below totalCount, so the dialog closes.
        uploadCount ++;
        if (uploadCount < totalCount) {
            //递归调用
            batchUploadImage(Bimp.selectList.get(uploadCount));
        }else {
            if(progressDialog.isShowing()){
                progressDialog.dismiss() ;
            }
        }
    }

    private void refreshGrid(){
        // Setting a new adapter makes the grid rebuild every cell from the current images list.
        gridview.setAdapter(new GridAdapter()) ;
    }

    public class GridAdapter extends BaseAdapter {

        /**
         * 图片数量 +1，最后一个是添加图片按钮
         * @return
         */
        @Override
        public int getCount() {
            return images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in their tag instead of inflating the
            // layout again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                // The add cell sits at position images.size() and is hidden once that equals
                // Bimp.max; with max 9 and 9 images, the cell at position 9 is gone, so no more
                // images can be added.
                if (position == images.size()) {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
                    if (position == Bimp.max) {
                        holder.image.setVisibility(View.GONE);
                    }
                } else {
                    // ImageLoader fetches the URL and sets it on the cell's ImageView.
                    ImageLoader.getInstance().displayImage(images.get(position),holder.image) ;
                }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
}
