/*
 * Builds the loading dialog through the static factory, which applies the dialog style, sets the
 * layout and stops outside touches from dismissing it. The constructor is private, so instances
 * come only from createDialog.
 */
package com.oblania.view;

import android.app.Dialog;
import android.content.Context;

import com.oblania.businesshandgo.R;

/**
 * 加载中对话框。
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
