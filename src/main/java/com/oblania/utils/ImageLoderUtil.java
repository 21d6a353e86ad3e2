/*
 * Holds one set of display options for the image loader, built once when the class loads and
 * handed to every caller.
 */
package com.oblania.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oblania.businesshandgo.R;

/**
 * 图片显示参数：加载中、地址为空、加载失败时都显示默认图。
 */
public class ImageLoderUtil {

    private static final ImageLoderUtil INSTANCE = new ImageLoderUtil();
    /**
     * Every state shows default_img, and images are cached in memory and on disk, so showing the
     * same path again can skip decoding.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_img)
            .showImageForEmptyUri(R.drawable.default_img)
            .showImageOnFail(R.drawable.default_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static ImageLoderUtil getInstance() {
        return INSTANCE;
    }

    public DisplayImageOptions getoptions() {
        return options;
    }
}
