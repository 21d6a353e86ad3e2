/*
 * Stand-in for the legacy WeChat SDK's IWXAPI: register the app id, send a pay request, and read
 * WeChat's answer in the app's wxapi screen.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
