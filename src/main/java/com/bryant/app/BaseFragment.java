/*
 * Fragment counterpart of BaseActivity: onCreateView inflates the subclass layout, calls initViews
 * with the new root, then setEvent and process, and returns the root.
 */
package com.bryant.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：onCreateView 中加载布局，再依次调用 initViews、setEvent、process。
 */
public abstract class BaseFragment extends Fragment {

    protected Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(initLayout(), container, false);
        // ctx is set before the hooks so they can use the host activity.
        ctx = getActivity();
        initViews(view);
        setEvent();
        process();
        return view;
    }

    protected abstract int initLayout();

    protected abstract void initViews(View view);

    protected abstract void setEvent();

    protected abstract void process();
}
