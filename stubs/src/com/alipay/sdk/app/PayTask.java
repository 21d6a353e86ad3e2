/*
 * Stand-in for the legacy Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). There is no Alipay
 * here, so every payment ends unpaid: pay() answers as Alipay does when the user cancels
 * (resultStatus 6001), in the "resultStatus={..};memo={..};result={..}" form that PayResult reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** called off the UI thread; never pays */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消支付(支付宝不可用)};result={}";
    }
}
