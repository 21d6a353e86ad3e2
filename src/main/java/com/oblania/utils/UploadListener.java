package com.oblania.utils;

/**
 * 文件上传回调，都在主线程执行。
 */
public interface UploadListener {

    /** 开始上传 */
    void onUploadStart();

    /** 上传成功，fileName 为服务器保存的文件名 */
    void onUploadSuccess(String fileName);

    /** 上传失败 */
    void onUploadFailed(String msg);

    /** 上传结束（成功或失败之后都会调用） */
    void onUploadDone();
}
