/*
 * Stand-in for the legacy WeChat SDK's response (com.tencent.mm.sdk.modelbase.BaseResp), as the
 * app's WXPayEntryActivity receives it: errCode 0 paid, -1 error, -2 cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
