/*
 * Turns a parsed Response into pass or fail by its reCode, and can show a two-second toast on
 * failure.
 */
package com.oblania.utils;

import android.app.Activity;

import com.bryant.utils.UIUtils;
import com.oblania.parser.Response;

/**
 * 判断接口是否成功；失败且 showError 为 true 时提示服务器返回的信息。
 */
public class ErrorChecker {

    /** 成功时的 reCode */
    public static final int SUCCESS = 200;

    public static boolean success(Activity act, Response rs, boolean showError) {
        if (rs != null && rs.reCode == SUCCESS) {
            return true;
        }
        if (showError && act != null) {
            // A null response means parsing failed, so a fixed message is shown in place of
            // codeTxt.
            UIUtils.toast(act, rs == null ? "数据解析失败" : rs.codeTxt, 2000);
        }
        return false;
    }
}
