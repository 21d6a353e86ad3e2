/*
 * Lets a seller find and add friends. The screen body, mainLayout, holds either an add-mode panel
 * with contacts and scan entries or a freshly inflated search-result list. Typing in the search
 * field swaps in the list and posts the text as a search, and a non-empty answer fills the list
 * through setData. A friend is added either from a result row's add action or from a scanned code
 * parsed in onActivityResult, and both paths end in friendsAdd. Each NetworkTask field lets one
 * request of its kind run at a time, and both kinds show and dismiss the same progress dialog.
 */
package com.oblania.businesshandgo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.adapter.AddFriendsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.VisitingFriends;
import com.oblania.bean.VisitingFriendsList;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.ClearEditText;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;
import com.scan.qr.code.CaptureActivity;

import java.util.List;

/**
 * 添加好友
 * 
 */
public class AddFriendsActivity extends BaseActivity implements OnVisitingFriendsItemActionListener {
    /**
     * Created once in initViews and shared by the search and add requests; each request shows it
     * when ready and dismisses it when done.
     */
    private CustomProgressDialog progressDialog = null;
    private JobnewApplication app;
    private LayoutInflater inflater;
    private TopBar topBar;
    private LinearLayout mainLayout;
    private ClearEditText search;
    /**
     * Label beside the search field; clickListener reads its current text to decide whether a tap
     * cancels back to add mode or runs a search.
     */
    private TextView whether_to_search;

    private LinearLayout addModeLayout;
    private RelativeLayout contacts_layout;
    private RelativeLayout scan_layout;

    private LinearLayout searchResultLayout;
    private ExpandableHeightListView searchList;
    /**
     * Replaced by a new instance each time showSearchResultLayout runs, so rows from an earlier
     * search are gone until setData supplies fresh data.
     */
    private AddFriendsAdapter adapter;
    /**
     * 请求扫码
     */
    public static final int REQUEST_SCAN_CODE = 1;

    // --------------网络所需----------------
    private NetworkTask networkTask;
    /**
     * Non-null only while an add-friend request is in flight; friendsAdd ignores calls until
     * onTaskDone clears it.
     */
    private NetworkTask networkTaskOne;

    @Override
    protected int initLayout() {
        return R.layout.add_friends;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        inflater = LayoutInflater.from(ctx);
        // ===========topBar开始===============
        topBar = (TopBar) findViewById(R.id.add_friend_tbr);
        // ===========topBar结束===============
        // 整个界面的公共部分
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        search = (ClearEditText) findViewById(R.id.search);
        whether_to_search = (TextView) findViewById(R.id.whether_to_search_text);
        // 加载dialog
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
        // -------topBar点击事件---------
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                AddFriendsActivity.this.finish();
            }
        });
        whether_to_search.setOnClickListener(clickListener);
        // 设置搜索框聚聚焦点监听
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 弹出搜索导航时，输入关键字，搜索好友。
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
                    whether_to_search.setVisibility(View.VISIBLE);
                    // 获取焦点的时候
                    search.setHasFoucs(hasFocus);
                    // The clear icon shows only when the focused field holds text: "ab" shows it,
                    // an empty field hides it.
                    search.setClearIconVisible(search.getText().length() > 0 ? true : false);
                } else {
                    // 没有获取焦点的时候
                    whether_to_search.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(),0);
                    search.setClearIconVisible(false);
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {

            // Fires on every edit, including the setText("") in showAddModeLayout, so each change
            // rebuilds the result layout and calls searchFriends; the in-flight guard there
            // collapses quick keystrokes into few requests.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 调用接口，搜索数据
                showSearchResultLayout();
                searchFriends(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void process() {
        // Needs search, whether_to_search, mainLayout and inflater already bound by initViews,
        // because showAddModeLayout uses them all.
        showAddModeLayout();
    }

    private void showSearchResultLayout() {
        whether_to_search.setVisibility(View.VISIBLE);
        // Inflated anew on every call while the previous content of mainLayout is removed, so a
        // list shown before is discarded.
        searchResultLayout = (LinearLayout) inflater.inflate(R.layout.search_result_layout, null).findViewById(
                R.id.main_search_result_layout);
        searchList = (ExpandableHeightListView) searchResultLayout.findViewById(R.id.search_list_prl);
        searchList.setExpanded(true);
        mainLayout.removeAllViews();
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(searchResultLayout, parmas);
        // 绑定数据源

        adapter = new AddFriendsAdapter(ctx, 1);
        // Row actions call back into this activity's listener methods, and only onAddFriendsClick
        // does anything.
        adapter.setOnItemActionListener(this);
    }

    private void showAddModeLayout() {
        // setText notifies the TextWatcher, which installs the result layout and may start a
        // search, so the add-mode panel is inflated and added after this call to be what finally
        // sits in mainLayout.
        search.setText("");
        // Losing focus makes the focus listener hide the keyboard, the label and the clear icon.
        search.clearFocus();
        whether_to_search.setVisibility(View.GONE);
        addModeLayout = (LinearLayout) inflater.inflate(R.layout.add_mode, null).findViewById(R.id.main_add_mode_layout);
        mainLayout.removeAllViews();
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(addModeLayout, parmas);
        contacts_layout = (RelativeLayout) addModeLayout.findViewById(R.id.contacts_layout);
        scan_layout = (RelativeLayout) addModeLayout.findViewById(R.id.scan_layout);
        contacts_layout.setOnClickListener(clickListener);
        scan_layout.setOnClickListener(clickListener);
    }

    /**
     * Shared by the label, the contacts entry and the scan entry; each case either acts directly
     * or leaves an intent for the startActivity call at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                // One label both cancels and searches: its current text picks the branch, and any
                // other text does nothing.
                case R.id.whether_to_search_text: {
                    // 显示添加模式界面
                    if (whether_to_search.getText().toString().equals("取消")) {
                        showAddModeLayout();
                    } else if (whether_to_search.getText().toString().equals("搜索")) {
                        // 显示回显结构的界面
                        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(),0);
                        // Rebuilds the result layout and searches for the text in the field.
                        showSearchResultLayout();
                        searchFriends(search.getText().toString());
                    }
                }
                    break;
                case R.id.contacts_layout: {
                    intent = new Intent(ctx, ContactsActicity.class);
                }
                    break;
                case R.id.scan_layout: {
                    intent = new Intent(ctx, CaptureActivity.class);
                    intent.putExtra("hint", "扫描二维码,添加好友");
                    // Started for a result so that onActivityResult receives the scanned text;
                    // intent is nulled next so the trailing startActivity does not open the
                    // scanner a second time.
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                    // 扫码获得会员id后在onActivityResult中调添加好友接口
                    intent = null;
                }
                    break;
            }
            if (intent != null)
                startActivity(intent);

        }
    };

    /**
     * 搜索好友
     * 
     */
    private void searchFriends(final String content) {
        // With no network, only a toast is shown and the typed text is not searched later.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // While a search is in flight, networkTask is non-null and further keystrokes send no
            // request. onTaskDone resets it and, if the text has changed meanwhile, searches again
            // for the text now in the field.
            if (networkTask == null) {
                networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/friends/search");
                networkTask.appendBody("key", content);
                networkTask.appendBody("uid", app.info.getId());
                networkTask.appendBody("token", app.info.getToken());
                networkTask.appendBody("type", "seller");
                networkTask.doPost2(new NetworkTaskListener() {

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        System.out.println("好友搜索===" + result);
                        // Parsed as one VisitingFriendsList object whose getData() holds the rows.
                        SingleDataResponse<VisitingFriendsList> rs = SingleDataResponse.parse(result,
                                VisitingFriendsList.class);

                        // An answer for text no longer in the field is dropped. An empty or null
                        // list is reported with a toast and leaves the previous adapter contents
                        // unchanged.
                        if (content.equals(search.getText().toString()) && ErrorChecker.success(act, rs, true)) {
                            if (rs.data.getData() != null && rs.data.getData().size() > 0)
                                setData(rs.data.getData());
                            else
                                UIUtils.toast(ctx, "未搜索到相关数据", 3000);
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
                        // Dismissed here as well as in onTaskDone, which checks isShowing before
                        // dismissing.
                        progressDialog.dismiss();
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The guard is cleared before the retry so the recursive searchFriends
                        // call can create a new task: typing "a" then "ab" while "a" is pending
                        // sends "ab" once "a" finishes.
                        networkTask = null;
                        if (!content.equals(search.getText().toString()))
                            searchFriends(search.getText().toString());
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }
                });
            }
        }
    }

    private void setData(List<VisitingFriends> data) {
        // Assigns the list straight to the adapter's data field and only then attaches the adapter
        // to searchList, so a new result layout shows no rows until a non-empty answer arrives.
        adapter.data = data;
        searchList.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * 添加好友
     * 
     */
    private void friendsAdd(String id) {
        // A second add while one is pending is dropped, not queued, so a scan and a row click
        // close together send only the first id.
        if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/friends/add");
            networkTaskOne.appendBody("uid", app.info.getId());
            networkTaskOne.appendBody("gid", id);
            networkTaskOne.appendBody("type", "seller");
            networkTaskOne.appendBody("token", app.info.getToken());
            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("添加逛友" + result);
                    Response rs = Response.parse(result);
                    if (ErrorChecker.success(act, rs, true)) {
                        UIUtils.toast(ctx, "添加好友信息发送成功!", 3000);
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
                    // Errors only go to standard output; the dialog is closed in onTaskDone.
                    System.out.println(error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    networkTaskOne = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN_CODE:
                // A cancelled or failed scan adds nothing.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String resultStr = data.getStringExtra("resultStr");
                        // Takes the text after the first "|": "X|K:42,N:y" gives "K:42,N:y", then
                        // the first comma part "K:42", then what follows its first ":", giving
                        // "42". Without a "|" or ":", indexOf returns -1, so that step keeps the
                        // whole text from index 0.
                        String cont = resultStr.substring(resultStr.indexOf("|") + 1);
                        String[] strArray = cont.split(",");
                        String substring = strArray[0].substring(strArray[0].indexOf(":") + 1);
                        System.out.println("扫一扫加好友id==" + substring);
                        friendsAdd(substring);
                    }
                }
                break;
        }
    }

    /**
     * Empty, like the next three handlers; this screen reacts only to the add action from result
     * rows.
     */
    @Override
    public void onAgreeAddFriendsClick(VisitingFriends bean) {
    }

    @Override
    public void onInvitationFriendsClick(VisitingFriends bean) {
    }

    @Override
    public void onContactFriendsClick(VisitingFriends bean) {
    }

    @Override
    public void onItemClick(VisitingFriends bean) {
    }

    @Override
    public void onAddFriendsClick(VisitingFriends bean) {
        System.out.println("搜索列表逛友点击了按钮 添加-----------");
        // Joining with "" turns the uid into the string form friendsAdd sends as gid.
        friendsAdd(bean.getUid() + "");
    }
}
