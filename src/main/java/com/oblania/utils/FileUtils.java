/*
 * Builds a timestamped JPEG path in the public pictures folder, without creating the file or the
 * folder.
 */
package com.oblania.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /** 新图片文件（只给出路径，不创建），放在系统图片目录下，按时间命名 */
    public static File getNewImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name has one-second resolution, so two calls within the same second give the same
        // path.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
