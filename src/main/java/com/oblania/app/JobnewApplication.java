/*
 * The application class initialises the map, share, push and RongIM SDKs at startup. It also sets
 * up the file directories and restores three values stored as serialized strings in
 * SharedPreferences: the current user, the system config and a province/city list. A static
 * instance gives the rest of the app access to these fields. The save methods update a field in
 * memory and then write its serialized form back, and logout swaps the stored user for one that
 * keeps only the username.
 */
package com.oblania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.bryant.app.App;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.SerializeUtils;
import com.bryant.utils.SharedPreferenceUtils;
import com.bryant.utils.UIUtils;
import com.oblania.bean.ProvincialCity;
import com.oblania.bean.SysConfigBean;
import com.oblania.bean.UserBean;
import com.oblania.businesshandgo.LoginActivity;
import com.oblania.utils.ShareUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JobnewApplication extends App {

    /**
     * This is the current user; it is replaced by saveData and is null between cleanUserInfo and
     * the next saveData.
     */
    public UserBean info;
    public SysConfigBean sysConfig;
    /**
     * This broadcast action is sent by userLogOut.
     */
    public static final String USER_LOGOUT = "USER_LOGOUT";
    private static JobnewApplication instance;
    public List<ProvincialCity> provincialCityList;
    protected SharedPreferenceUtils preferenceUitl; // SharedPreferences 封装类

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first, so getInstance returns it from this point on and is null
        // before onCreate runs.
        instance = this;
        SDKInitializer.initialize(this);//百度地图
        ShareUtils.init();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        RongIM.init(this);
        // Every callback returns false, which leaves each event to RongIM's default handling; the
        // portrait click only adds toasts.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo bean) {
                //被点击用户的信息
                Toast.makeText(context, "用户被点击:" + bean.getUserId() + bean.getName(), Toast.LENGTH_SHORT).show();
                // This compares the clicked user's id with the stored user's id, so info must be
                // non-null when a portrait is tapped.
                if (bean.getUserId().equals(info.getId())) {
                    UIUtils.toast(context, "点击我自己的头像", 3000);
                } else {
                    UIUtils.toast(context, "点击聊天对象", 3000);
                }
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(String link) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }
        });



        // Both directory calls return null when external storage is unavailable; the app's own
        // directories stand in then.
        String extFilesDir = (getExternalFilesDir("") != null ? getExternalFilesDir("") : getFilesDir()).getAbsolutePath();
        String externalCacheDir = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        FilesUtils.init(context, extFilesDir, externalCacheDir);

        // The preferences wrapper must exist before loadData, which reads all three keys from it.
        preferenceUitl = new SharedPreferenceUtils(this);
        loadData();
    }

    public static JobnewApplication getInstance() {
        return instance;
    }

    /**
     * Each value is stored as a serialized string. A missing key yields a fresh empty object, and
     * so does a user or system config that fails to deserialize.
     */
    private void loadData() {
        String infoSerializer = preferenceUitl.getString("info");
        String sysConfigSerializer = preferenceUitl.getString("sysConfig");
        String provincialcity = preferenceUitl.getString("provincialcity");
        if (!TextUtils.isEmpty(infoSerializer)) {
            try {
                info = (UserBean) SerializeUtils.deSerialization(infoSerializer);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                info = new UserBean();
            } catch (IOException e) {
                e.printStackTrace();
                info = new UserBean();
            }
        } else {
            info = new UserBean();
        }
        if (!TextUtils.isEmpty(sysConfigSerializer)) {
            try {
                sysConfig = (SysConfigBean) SerializeUtils.deSerialization(sysConfigSerializer);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                sysConfig = new SysConfigBean();
            } catch (IOException e) {
                e.printStackTrace();
                sysConfig = new SysConfigBean();
            }
        } else {
            sysConfig = new SysConfigBean();
        }
        if (!TextUtils.isEmpty(provincialcity)) {
            try {
                provincialCityList = (List<ProvincialCity>) SerializeUtils.deSerialization(provincialcity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            provincialCityList = new ArrayList<>();
        }
    }

    /**
     * The in-memory user is updated first; if serialization fails, memory holds the new user while
     * the stored copy stays as before.
     */
    public void saveData(UserBean bean) {
        this.info = bean;
        try {
            String user = SerializeUtils.serialize(bean);
            preferenceUitl.set("info", user);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires sysConfig to be non-null, which loadData ensures by restoring or creating it.
     */
    public void setPushNotice(boolean pushNotice) {
        // Each change reserializes and stores the whole config object.
        sysConfig.setPushNotice(pushNotice);
        saveSysConfig();
    }

    /**
     * The list is kept and serialized as a whole under the same key that loadData reads.
     */
    public void saveProvincialCity(List<ProvincialCity> list) {
        this.provincialCityList = list;
        try {
            String provincialcity = SerializeUtils.serialize(list);
            preferenceUitl.set("provincialcity", provincialcity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 用户注销
    public void userLogOut(Activity act) {
        // The username is read before cleanUserInfo sets info to null.
        String username = info.getUsername();
        cleanUserInfo();
        // A fresh user carrying only the username is saved, so the next loadData restores the
        // username but no other fields.
        UserBean bean = new UserBean();
        bean.setUsername(username);
        saveData(bean);
        // The stored "version" value is dropped along with the user data.
        preferenceUitl.remove("version");
        // The broadcast lets registered components react to logout before the login screen opens,
        // which is prefilled through the "phone" extra.
        sendBroadcast(new Intent(USER_LOGOUT));
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", username);
        // CLEAR_TOP removes activities above an existing LoginActivity, and the calling activity
        // is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        act.finish();
    }

    // 清除个人信息
    public void cleanUserInfo() {
        // This clears both the stored and the in-memory user, so code that reads info afterwards
        // gets null until saveData runs.
        preferenceUitl.remove("info");
        info = null;
    }

    // 保存系统配置数据
    private void saveSysConfig() {
        try {
            String sysc = SerializeUtils.serialize(sysConfig);
            preferenceUitl.set("sysConfig", sysc);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
