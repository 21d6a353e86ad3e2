/*
 * Stand-in for the RongCloud IM kit (io.rong): no IM server is reachable here. connect answers at
 * once (an empty token is refused as incorrect), the user info the app sets is kept, and
 * startPrivateChat opens ConversationActivity, a plain screen that shows the chat's target.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();
    static Context appContext;
    static ConversationBehaviorListener behaviorListener;

    final Map<String, UserInfo> userInfoCache = new HashMap<>();
    UserInfo currentUserInfo;
    boolean messageAttachedUserInfo;

    public interface ConversationBehaviorListener {

        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(String link);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Reaches no server, unlike RongCloud, which connects to its IM server: an empty token gets
     * onTokenIncorrect, any other gets onSuccess with the token itself where RongCloud passes the
     * user id, and onError never comes.
     */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
        return INSTANCE;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    /**
     * Opens this stub's plain ConversationActivity rather than RongCloud's chat screen, so no
     * message can be sent.
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
