/*
 * Receives a payment result from the WeChat SDK: onCreate and onNewIntent hand the incoming intent
 * to the API, which calls onResp; success is broadcast, other codes show a toast, and the activity
 * finishes either way.
 */
package com.oblania.businesshandgo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bryant.utils.UIUtils;
import com.oblania.constant.Constant;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：成功时发 PAY_SUCCESS 广播（付款界面收到后关闭），失败或取消时提示，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.PayInfo.WX_APP_ID);
        // When the API cannot handle the intent, finish at once rather than wait for a callback.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            sendBroadcast(new Intent(Constant.ReceiverAction.PAY_SUCCESS));
        } else {
            // -2 为用户取消，其他为支付失败
            String msg = resp.errCode == -2 ? "支付已取消" : "支付失败";
            // E.g. code -1 with error text "x" shows the failure message followed by ":x"; an
            // empty text shows the message alone.
            UIUtils.toast(this, TextUtils.isEmpty(resp.errStr) ? msg : msg + ":" + resp.errStr, 2000);
        }
        finish();
    }
}
