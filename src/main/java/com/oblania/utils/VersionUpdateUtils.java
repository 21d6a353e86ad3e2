/*
 * Shows an update prompt when the server-supplied version record has a higher version code than
 * the installed package. The caller builds it with a context and the record, then calls
 * checkUpdate. That compares the two codes through getVersionCode and, only when the record is
 * newer, inflates the dialog layout and fills it. The positive button hands the download URL to
 * whatever activity handles a view intent.
 */
package com.oblania.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oblania.bean.VersionUpdate;
import com.oblania.businesshandgo.R;

/**
 * 版本更新：服务器版本号比当前安装的大时弹框提示，确定后打开下载地址。
 */
public class VersionUpdateUtils {

    private Context context;
    private VersionUpdate versionUpdate;

    public VersionUpdateUtils(Context context, VersionUpdate versionUpdate) {
        this.context = context;
        this.versionUpdate = versionUpdate;
    }

    /** 检查更新，有新版本时弹出更新框 */
    public void checkUpdate() {
        // A null record skips the check. A missing package reads as 0, so any record with a
        // positive code would then show the dialog.
        if (versionUpdate != null && versionUpdate.getVersionCode() > getVersionCode()) {
            showNoticeDialog();
        }
    }

    /** 当前安装的版本号 */
    private int getVersionCode() {
        try {
            // Reads the version code of this app's own package; flag 0 asks for no extra package
            // details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showNoticeDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.updata_dialog, null);
        TextView versionCode = (TextView) view.findViewById(R.id.versionCode);
        TextView updLog = (TextView) view.findViewById(R.id.updLog);
        // Falls back to the numeric code when the name is empty, e.g. code 12 with no name shows
        // "最新版本:12".
        versionCode.setText("最新版本:" + (TextUtils.isEmpty(versionUpdate.getVersionName())
                ? versionUpdate.getVersionCode() + "" : versionUpdate.getVersionName()));
        updLog.setText(versionUpdate.getUpdLog() == null ? "" : versionUpdate.getUpdLog());
        new AlertDialog.Builder(context)
                .setTitle(R.string.soft_update_title)
                .setView(view)
                .setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first so the dialog is gone before the viewer activity starts.
                        // An empty URL just closes the dialog.
                        dialog.dismiss();
                        // 用浏览器下载新版本
                        if (!TextUtils.isEmpty(versionUpdate.getUrl())) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionUpdate.getUrl())));
                        }
                    }
                })
                .setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
