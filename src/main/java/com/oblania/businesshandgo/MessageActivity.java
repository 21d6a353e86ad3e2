/*
 * Shows two switchable message tabs and a pop-up menu for adding friends, either through a
 * friend-search screen or by scanning a code. The radio group listener hides the visible fragment
 * and shows the one for the checked button, adding it on first use, with currentTabIndex recording
 * which one is visible. The fragment list that listener reads is built in process, which also adds
 * the first tab. A scanned code comes back through onActivityResult, which pulls an id out of the
 * result text and posts a friend request, with a progress dialog shown while it runs.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.fragment.MessageFragment;
import com.oblania.fragment.VisitingFriendsFragment;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.scan.qr.code.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/****
 * 消息列表
 */
public class MessageActivity extends BaseActivity{
    //二维码
    public static final int REQUEST_SCAN_CODE = 1;
    private LayoutInflater inflater;
    private View moreView;
    private PopupWindow moreWindow;
    /**
     * Non-null only while a friend request is in flight; friendsAdd ignores any call made before
     * onTaskDone clears it.
     */
    private NetworkTask networkTaskOne;
    private JobnewApplication app;
    private Activity act;
    private CustomProgressDialog progressDialog = null;
    //两个按钮
    private RadioGroup radioGroup;
    private RadioButton onLine, assigned;
    /**
     * Tab picked by the last radio check: 0 for the first button, 1 for the second. It keeps its
     * old value if the checked id matches neither button.
     */
    private int index;
    // 当前fragment的index
    private int currentTabIndex;
    //返回按钮,更多按钮
    private LinearLayout back_layout, more;
    /**
     * Fragments in tab order, so position 0 (messageFragment) matches index 0 and position 1
     * (visitingFriendsFragment) matches index 1.
     */
    private List<Fragment> fragments;
    //两个fragment
    private VisitingFriendsFragment visitingFriendsFragment;
    private MessageFragment messageFragment;

    @Override
    protected int initLayout() {
        return R.layout.message;
    }

    @Override
    protected void initViews() {
        app=(JobnewApplication)getApplication();
        inflater=LayoutInflater.from(ctx);
        act=MessageActivity.this;

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        onLine=(RadioButton)findViewById(R.id.on_line);
        assigned = (RadioButton)findViewById(R.id.assigned);
        back_layout=(LinearLayout)findViewById(R.id.back_layout);
        more=(LinearLayout)findViewById(R.id.more);
        //更多窗口显示
        moreView=inflater.inflate(R.layout.message_more_view, null, false);
        // The last argument makes the window focusable, so it takes touches and the back key while
        // it is open.
        moreWindow=new PopupWindow(moreView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
        // A background drawable, here one wrapping a null bitmap, is set together with
        // setOutsideTouchable so that a tap outside the window dismisses it.
        moreWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        moreWindow.setOutsideTouchable(true);
        moreWindow.setAnimationStyle(R.style.message_more_dialog_style);
        //加载动画
        if(progressDialog==null){
            progressDialog=CustomProgressDialog.createDialog(ctx);
        }

    }

    /**
     * One listener serves the back and more buttons and both buttons inside the pop-up. Any case
     * that leaves intent set is launched by the single startActivity call at the end.
     */
    private OnClickListener clickListener=new OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent=null;
            switch (v.getId()){
                case R.id.back_layout:

                    finish();
                    break;
                case R.id.more:

                    // The more button toggles the pop-up and drops it directly below the button.
                    if (moreWindow.isShowing()) {
                        moreWindow.dismiss();
                    } else {
                        moreWindow.showAsDropDown(v, 0, 0);
                    }

                    break;
                case R.id.friends_button:

                    intent=new Intent(ctx,AddFriendsActivity.class);
                    moreWindow.dismiss();
                    break;
                case R.id.scan_button:

                    intent=new Intent(ctx, CaptureActivity.class);
                    intent.putExtra("hint", "扫描二维码,添加好友");
                    // The scanner is started for a result so that its code reaches
                    // onActivityResult. Intent is then set to null so the shared startActivity
                    // below does not open the scanner a second time.
                    startActivityForResult(intent,REQUEST_SCAN_CODE);
                    intent=null;
                    break;
            }

            if (intent!=null) {
                startActivity(intent);
            }

        }
    };

    @Override
    protected void setEvent() {
        moreView.findViewById(R.id.friends_button).setOnClickListener(clickListener);
        moreView.findViewById(R.id.scan_button).setOnClickListener(clickListener);

        back_layout.setOnClickListener(clickListener);
        more.setOnClickListener(clickListener);
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == onLine.getId()) {
                    index=0;
                }else if (checkedId == assigned.getId()){
                    index=1;
                }

                // Only the first tab shows the more button.
                if (index==0) {
                    more.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(View.GONE);
                }
                // Re-checking the tab that is already visible leaves the fragments untouched.
                if (currentTabIndex != index) {
                    FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                    trx.hide(fragments.get(currentTabIndex));
                    // Each fragment is added the first time it is shown and after that only hidden
                    // and shown, so it keeps its views and state across tab switches.
                    if (!fragments.get(index).isAdded()) { 
                        trx.add(R.id.main_message_layout, fragments.get(index));
                    }
                    trx.show(fragments.get(index)).commit();
                }
                currentTabIndex = index;
            }
        });
    }

    @Override
    protected void process() {
        messageFragment=new MessageFragment();
        visitingFriendsFragment=new VisitingFriendsFragment();
        fragments=new ArrayList<Fragment>();
        fragments.add(messageFragment);
        fragments.add(visitingFriendsFragment);
        // Only the first fragment is added here, which matches currentTabIndex starting at 0.
        getSupportFragmentManager().beginTransaction().add(R.id.main_message_layout, messageFragment).show(messageFragment).commit();

    }


    /**
     * 二维码回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){

            case REQUEST_SCAN_CODE:

                // Other result codes, or a missing data intent, are ignored.
                if(resultCode==RESULT_OK&&data!=null){
                    moreWindow.dismiss();
                    //解析结果形如 ...|uid:<id>,gametype:seller,HandGo:<号码>
                    String resultStr=data.getStringExtra("resultStr");
                    // Example: "x|uid:42,gametype:seller" gives "uid:42,gametype:seller", then the
                    // first comma field "uid:42", then id "42". With no '|' in the text, indexOf
                    // returns -1, so the substring starts at 0 and the whole text is used. A first
                    // field with no ':' is likewise kept whole.
                    String str=resultStr.substring(resultStr.indexOf("|")+1);
                    String[] array=str.split(",");
                    String id=array[0].substring(array[0].indexOf(":")+1);
                    System.out.println("扫一扫加好友id=="+id);
                    friendsAdd(id);

                }

                break;
        }

    }
    /*
  * 好友添加
  */
    private void friendsAdd(String id){

        if(networkTaskOne==null){
            // Sends the current user's id and token from the application info, the scanned id as
            // gid, and a fixed type of seller.
            networkTaskOne=NetworkTask.create("https://handgo.example:8081/souguangApp/friends/add").appendBody("uid", app.info.getId())
                    .appendBody("gid",id).appendBody("type", "seller")
                    .appendBody("token", app.info.getToken());

            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("添加逛友"+result);
                    Response rs=Response.parse(result);
                    // The confirmation toast appears only when the parsed response passes the
                    // check.
                    if(ErrorChecker.success(act, rs, false)==true){
                        UIUtils.toast(ctx, "添加好友信息发送成功!", 3000);
                    }

                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if(!progressDialog.isShowing()){
                        progressDialog.show();
                    }

                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    System.out.println(error);

                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Clearing the field here lets the next scan send a new request.
                    networkTaskOne=null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }


    }



}
