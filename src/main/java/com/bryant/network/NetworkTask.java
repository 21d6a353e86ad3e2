/*
 * Builds one HTTP request from a URL and ordered form fields, runs it on a shared background pool
 * and reports the outcome to a NetworkTaskListener. execute calls onTaskReady and encodes the
 * body. In MODE_CACHE it answers at once from CacheUtils; otherwise it runs request on the pool
 * and posts finish to the main looper. Each successful network answer is stored in CacheUtils
 * under a key built from method, original URL and encoded body, which is what MODE_CACHE later
 * reads. cancel may be called from another thread: it sets a flag and disconnects, and finish then
 * reports the task as canceled.
 */
package com.bryant.network;

import android.os.Handler;
import android.os.Looper;

import com.bryant.utils.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：POST 以表单提交参数，GET 把参数拼到地址后面。请求在后台线程执行，回调在主线程。
 * <p>
 * 系统属性 shop.api（如 http://127.0.0.1:8081）设置后，所有地址的协议、主机和端口都换成它，
 * 路径不变。
 */
public class NetworkTask {

    /** doPost2 的 mode：正常联网 */
    public static final int MODE_NETWORK = 0;
    /** doPost2 的 mode：读取本地缓存的上一次结果 */
    public static final int MODE_CACHE = 3;

    /**
     * Cached pool: an idle thread is reused, otherwise a new one is started, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posts worker results to the main thread, where finish and the listener callbacks run in
     * network mode.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String url;
    private final List<String[]> body = new ArrayList<>();
    private NetworkTaskListener listener;
    /**
     * Written by the worker thread in request and read by cancel on another thread, hence
     * volatile.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;
    /**
     * Guards finish so the listener receives at most one outcome per task.
     */
    private boolean finished;

    private NetworkTask(String url) {
        this.url = url;
    }

    public static NetworkTask create(String url) {
        return new NetworkTask(url);
    }

    /** 换成 shop.api 指向的服务器 */
    public static String resolve(String url) {
        String base = System.getProperty("shop.api");
        int start = url.indexOf("://");
        if (base == null || base.isEmpty() || start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        return base + (end < 0 ? "" : url.substring(end));
    }

    public NetworkTask appendBody(String key, String value) {
        // Pairs keep their insertion order and duplicates are kept. A null value is sent as an
        // empty field.
        body.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public void doPost(NetworkTaskListener listener) {
        doPost2(listener, MODE_NETWORK);
    }

    public void doPost2(NetworkTaskListener listener) {
        doPost2(listener, MODE_NETWORK);
    }

    public void doPost2(NetworkTaskListener listener, int mode) {
        execute("POST", listener, mode);
    }

    public void doGet(NetworkTaskListener listener) {
        execute("GET", listener, MODE_NETWORK);
    }

    /** 取消后回调 onTaskCanceled 与 onTaskDone；已结束的请求不再回调 */
    public void cancel() {
        // finish checks this flag before error or success, so whatever the worker returns
        // afterwards is reported as canceled.
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void execute(final String method, NetworkTaskListener l, final int mode) {
        // The listener is stored before onTaskReady so that finish can reach it. onTaskReady runs
        // on the calling thread, before any background work starts.
        this.listener = l;
        listener.onTaskReady(this);
        final String query = encodeBody();
        final String key = method + " " + url + "?" + query;
        if (mode == MODE_CACHE) {
            String cached = CacheUtils.getInstance().get(key);
            // Cache mode never touches the network and finishes synchronously on the calling
            // thread. A miss is reported as an error.
            finish(cached, cached == null ? "无缓存数据" : null);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    result = request(method, query);
                    // Reached only after request returns, so failed or non-200 calls do not
                    // overwrite the last stored answer.
                    CacheUtils.getInstance().put(key, result);
                } catch (IOException e) {
                    // Non-200 statuses land here as well, for example "网络连接失败:HTTP 404".
                    error = "网络连接失败:" + e.getMessage();
                }
                // Copied into finals so the main-thread runnable can capture them.
                final String r = result;
                final String err = error;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r, err);
                    }
                });
            }
        });
    }

    private void finish(String result, String error) {
        // A second finish for the same task is dropped, so the callbacks run once.
        if (finished) {
            return;
        }
        finished = true;
        // Cancellation takes priority over both the error and the result the worker produced.
        if (canceled) {
            listener.onTaskCanceled(this);
        } else if (error != null) {
            listener.onTaskError(this, error);
        } else {
            listener.onTaskSuccess(this, result);
        }
        listener.onTaskDone(this);
    }

    private String request(String method, String query) throws IOException {
        String target = resolve(url);
        // For GET the body becomes the query string, joined with & when the URL already has one.
        // POST sends the body in the request instead.
        if ("GET".equals(method) && query.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        // Published so that cancel can disconnect this connection while it is in use.
        connection = c;
        try {
            // 15 s to connect and 30 s per read, given in milliseconds.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            return readAnswer(c);
        } finally {
            // Runs on success and on every exception alike, so the connection is always released.
            c.disconnect();
        }
    }

    /** 读取返回内容（HTTP 200 以外为失败） */
    public static String readAnswer(HttpURLConnection c) throws IOException {
        // Any status other than 200, other 2xx codes included, fails with an IOException that
        // carries the code.
        int code = c.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream into memory, then decodes the whole body as UTF-8.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private String encodeBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : body) {
                // The separator goes only between pairs, so an empty body encodes to an empty
                // string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded, so a space becomes +. For example, name with
                // value "a b" gives name=a+b.
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
