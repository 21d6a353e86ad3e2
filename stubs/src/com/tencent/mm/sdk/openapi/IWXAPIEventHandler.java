/*
 * Stand-in for the legacy WeChat SDK's IWXAPIEventHandler: the callback through which
 * IWXAPI.handleIntent hands a WeChat answer to the app's wxapi screen.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
