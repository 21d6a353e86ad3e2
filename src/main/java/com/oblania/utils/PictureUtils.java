/*
 * Starts the camera or gallery screen for a result and maps a returned Uri to a file path. The
 * camera writes to the file the caller passes in. The gallery returns a content Uri, which getPath
 * resolves through the media store's DATA column.
 */
package com.oblania.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、从相册选图、Uri 转文件路径。
 */
public class PictureUtils {

    private static PictureUtils instance;

    public static PictureUtils getInstance() {
        if (instance == null) {
            instance = new PictureUtils();
        }
        return instance;
    }

    /** 打开相机，照片保存到 target */
    public void takePhoto(Activity act, File target, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera saves the full image to target and the result intent
        // usually carries no data, so the caller reads target instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
        act.startActivityForResult(intent, requestCode);
    }

    /** 打开系统图库选一张图片，结果在 data.getData() */
    public void selectPicture(Activity act, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        act.startActivityForResult(intent, requestCode);
    }

    /** Uri 对应的文件路径，查不到返回 null */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider does not offer the DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            return path;
        }
        // Any scheme other than file or content gives null.
        return null;
    }
}
