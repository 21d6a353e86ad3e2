/*
 * Stand-in for the UMeng Share SDK (com.umeng.socialize): shares nothing. Like the SDK on a phone
 * without the platform's app, share() answers onError through the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The title, target link and image are ignored here, unlike the UMeng SDK, which puts them
     * into what is shared.
     */
    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Never shares, unlike the UMeng SDK: a set listener only ever gets onError.
     */
    public void share() {
        if (listener == null) {
            return;
        }
        String reason;
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            reason = "分享服务不可用";
        } catch (PackageManager.NameNotFoundException e) {
            reason = "没有安装客户端";
        }
        listener.onError(platform, new Throwable(reason));
    }
}
