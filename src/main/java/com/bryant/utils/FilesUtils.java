/*
 * Singleton wrapping two app directories: new files go under the files directory, and the cache
 * directory can be measured and emptied. init must run before getInstance, which returns null
 * until then, and each init replaces the instance. Sizes come from a recursive walk, and
 * getFormatSize turns byte counts into short labels.
 */
package com.bryant.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 应用文件目录：图片等文件放在 extFilesDir，缓存放在 extCacheDir。
 */
public class FilesUtils {

    private static FilesUtils instance;
    private final File filesDir;
    private final File cacheDir;

    private FilesUtils(String extFilesDir, String extCacheDir) {
        filesDir = new File(extFilesDir);
        cacheDir = new File(extCacheDir);
    }

    public static void init(Context context, String extFilesDir, String extCacheDir) {
        instance = new FilesUtils(extFilesDir, extCacheDir);
    }

    public static FilesUtils getInstance() {
        return instance;
    }

    /** 在文件目录下新建文件，失败返回 null */
    public File createExtFile(String name) {
        // Creates the missing parent directory first. An existing file is returned as is, and any
        // failure to create gives null.
        File file = new File(filesDir, name);
        try {
            if (!filesDir.exists() && !filesDir.mkdirs()) {
                return null;
            }
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** 清除缓存：memory 为图片内存缓存，disk 为缓存目录下的文件 */
    public void cleanCaches(boolean memory, boolean disk) {
        // The isInited check lets this run even before the image loader has been set up.
        if (memory && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        if (disk) {
            // false keeps the cache directory itself and removes everything inside it.
            delete(cacheDir, false);
        }
    }

    /** 缓存目录占用的字节数 */
    public long cacheSize() {
        return size(cacheDir);
    }

    /**
     * Units step by 1024 and show at most two decimals: 1023 gives 1023B, 1536 gives 1.5K, 1048576
     * gives 1M, and 1073741824 or more is shown in G.
     */
    public static String getFormatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "M";
        }
        return df.format(size / 1073741824.0) + "G";
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        // A missing path or an unreadable directory lists as null and counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /**
     * Children are deleted depth-first before their directory, since a non-empty directory cannot
     * be removed. Failed deletes are ignored.
     */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
