/*
 * Stand-in for the RongCloud IM SDK (io.rong): the connect callback and its error codes.
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public abstract static class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }
}
