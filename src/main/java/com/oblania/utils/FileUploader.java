/*
 * Uploads a byte array and reports the stored file name through an UploadListener. upload posts
 * onUploadStart to the main thread. A new background thread then sends the bytes, parses the
 * reply, and posts exactly one of success or failure followed by onUploadDone. post streams the
 * raw bytes with a fixed length and passes the extension as a query parameter.
 */
package com.oblania.utils;

import android.app.Activity;

import com.bryant.network.NetworkTask;
import com.oblania.parser.SingleDataResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 文件上传：在后台线程把文件内容 POST 到文件服务器，返回保存的文件名。回调都在主线程。
 */
public class FileUploader {

    private static final String UPLOAD_URL = "https://files.example:8081/souguangApp/file/upload";

    private Activity act;

    public FileUploader(Activity act) {
        this.act = act;
    }

    /**
     * @param data 文件内容
     * @param ext  后缀，带点，如 ".jpg"
     */
    public void upload(final byte[] data, final String ext, final UploadListener listener) {
        // runOnUiThread makes onUploadStart run on the main thread whatever thread calls upload.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUploadStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                String error;
                try {
                    SingleDataResponse<String> rs = SingleDataResponse.parse(post(data, ext), String.class);
                    // A reply counts as success only with reCode 200 and non-null data. Every
                    // other outcome leaves fileName null and sets an error text.
                    if (rs == null) {
                        error = "数据解析失败";
                    } else if (rs.reCode != ErrorChecker.SUCCESS || rs.data == null) {
                        error = rs.codeTxt;
                    } else {
                        fileName = rs.data;
                        error = null;
                    }
                } catch (IOException e) {
                    error = "网络连接失败:" + e.getMessage();
                }
                // Copied into final locals because the inner Runnable can only capture final
                // variables.
                final String name = fileName;
                final String msg = error;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // name alone picks the branch, so msg is used only on failure.
                        // onUploadDone follows either branch.
                        if (name != null) {
                            listener.onUploadSuccess(name);
                        } else {
                            listener.onUploadFailed(msg);
                        }
                        listener.onUploadDone();
                    }
                });
            }
        }).start();
    }

    private String post(byte[] data, String ext) throws IOException {
        // ext is URL-encoded before it goes into the query string.
        String url = NetworkTask.resolve(UPLOAD_URL + "?ext=" + URLEncoder.encode(ext, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            // Sends a Content-Length of data.length and streams the body, so the connection does
            // not have to buffer it all first.
            c.setFixedLengthStreamingMode(data.length);
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
            return NetworkTask.readAnswer(c);
        } finally {
            // Runs on both success and error, after the answer has been read.
            c.disconnect();
        }
    }
}
