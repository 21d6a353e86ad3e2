/*
 * Wraps the Umeng share library. init registers the WeChat and QQ keys, and share sends a titled
 * link with an image to one platform.
 */
package com.oblania.utils;

import android.app.Activity;

import com.oblania.constant.Constant;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享。
 */
public class ShareUtils {

    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    /** 设置各平台的 key */
    public static void init() {
        // Registers the keys in PlatformConfig. The WeChat app id is taken from Constant.PayInfo.
        PlatformConfig.setWeixin(Constant.PayInfo.WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
    }

    /** 分享链接：标题、图片地址、链接地址，结果回调 listener */
    public static void share(Activity act, SHARE_MEDIA platform, String title, String imgUrl, String url,
                             UMShareListener listener) {
        // UMImage takes the image from imgUrl, and the share result goes to listener.
        new ShareAction(act).setPlatform(platform)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(new UMImage(act, imgUrl))
                .setCallback(listener)
                .share();
    }
}
