/*
 * Callbacks for one NetworkTask: onTaskReady on the calling thread at the start, then one of
 * success, error or canceled, then onTaskDone.
 */
package com.bryant.network;

/**
 * 网络请求回调，全部在主线程执行；onTaskDone 在成功、失败或取消之后总会最后调用。
 */
public interface NetworkTaskListener {

    void onTaskReady(NetworkTask task);

    void onTaskSuccess(NetworkTask task, String result);

    void onTaskError(NetworkTask task, String error);

    void onTaskDone(NetworkTask task);

    void onTaskCanceled(NetworkTask task);
}
