/*
 * Template base for screens. onCreate fills the shared fields, sets the layout, then calls the
 * four subclass hooks in a fixed order, so each hook can rely on the steps before it.
 */
package com.bryant.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bryant.utils.SharedPreferenceUtils;

/**
 * 界面基类：onCreate 中依次调用 initLayout、initViews、setEvent、process。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context ctx;
    protected Activity act;
    protected SharedPreferenceUtils preferenceUitl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx, act and the preferences wrapper are set before any hook runs, so initViews and the
        // later hooks may use them.
        ctx = this;
        act = this;
        preferenceUitl = new SharedPreferenceUtils(this);
        // The layout must be in place before initViews, or its findViewById calls find nothing.
        setContentView(initLayout());
        initViews();
        setEvent();
        process();
    }

    /** 布局资源 id */
    protected abstract int initLayout();

    /** 查找控件、读取参数 */
    protected abstract void initViews();

    /** 设置监听 */
    protected abstract void setEvent();

    /** 加载数据 */
    protected abstract void process();
}
