/*
 * Edits the remark shown for one visiting friend, which is passed in as the visitingFriends extra.
 * setEvent prefills the field with the current name and makes the top bar's right button call
 * updRemark, which posts the new text with the user's id, type and token. On success, the screen
 * returns the text as the name extra with RESULT_OK, broadcasts a refresh of the visiting friends
 * list and closes. On error, it shows the message in a toast and stays open.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.VisitingFriends;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

//修改备注
public class UpdateNotesActivity extends BaseActivity {
    private TopBar topBar;
    private EditText update_notes;//备注内容

    private JobnewApplication app;
    private NetworkTask networkTask;
    private VisitingFriends visitingFriends;

    private CustomProgressDialog progressDialog = null;

    @Override
    protected int initLayout() {
        return R.layout.update_notes;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) ctx.getApplicationContext();
        topBar = (TopBar) findViewById(R.id.update_notes_tbr);
        update_notes = (EditText) findViewById(R.id.update_notes);

        // setEvent and updRemark read this object without a null check, so callers must pass it.
        visitingFriends = (VisitingFriends) getIntent().getSerializableExtra("visitingFriends");

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
        // An empty current name leaves the field blank; otherwise the cursor is placed after the
        // prefilled text.
        if(!TextUtils.isEmpty(visitingFriends.getName())){
            update_notes.setText(visitingFriends.getName());
            update_notes.setSelection(update_notes.getText().length());
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                updRemark();
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }

    /**
     * Nothing loads on start; the only request is sent from the right button.
     */
    @Override
    protected void process() {

    }

    //更新逛友备注
    private void updRemark() {
        // A non-null networkTask means a request is still pending, so repeated taps send only one;
        // onTaskDone clears the field.
        if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/community/updRemark")
                    .appendBody("uid", app.info.getId())
                    .appendBody("sid", visitingFriends.getUid()+"")
                    .appendBody("remark", update_notes.getText().toString())
                    .appendBody("type", visitingFriends.getType())
                    .appendBody("token", app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("更新逛友备注" + result);
                    Response rs = Response.parse(result);
                    if (ErrorChecker.success(act, rs, true)) {
                        UIUtils.toast(ctx, "更新逛友备注成功!", 3000);
                        //返回修改备注
                        Intent data = new Intent();
                        data.putExtra("name",update_notes.getText().toString());
                        // The result is set before finish so that the calling screen receives the
                        // new name together with RESULT_OK.
                        UpdateNotesActivity.this.setResult(RESULT_OK, data);
                        //广播通知刷新逛友列表
                        Intent intent = new Intent(Constant.ReceiverAction.REFRESH_VISITING_FRIENDS_LIST);
                        sendBroadcast(intent);

                        finish();

                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    System.out.println(error);
                    UIUtils.toast(ctx, error, 3000);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

            });
        }
    }
}
