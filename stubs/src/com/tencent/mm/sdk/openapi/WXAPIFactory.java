/*
 * Stand-in for the legacy WeChat SDK's WXAPIFactory. There is no WeChat here, so a pay request
 * ends unpaid: sendReq answers as WeChat does after the user backs out of payment, by opening the
 * app's <package>.wxapi.WXPayEntryActivity with a response whose errCode is -2 (cancelled).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_ERR_STR = "wx_resp_err_str";
    /** errCode: 用户取消 */
    private static final int ERR_USER_CANCEL = -2;
    /** errCode: 一般错误 */
    private static final int ERR_COMM = -1;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            intent.putExtra(EXTRA_ERR_STR, "微信不可用,未支付");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
