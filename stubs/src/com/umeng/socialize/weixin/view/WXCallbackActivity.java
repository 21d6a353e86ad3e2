/*
 * Stand-in for the UMeng Share SDK's WeChat callback screen: it closes at once, as no WeChat
 * answer ever arrives here.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
