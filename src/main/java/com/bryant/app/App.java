/*
 * Keeps the application Context and sets up the global ImageLoader once, when the process starts.
 * The loader's downloader sends every image URL through NetworkTask.resolve before connecting, so
 * images follow the same shop.api server override as API requests.
 */
package com.bryant.app;

import android.app.Application;
import android.content.Context;

import com.bryant.network.NetworkTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 应用基类：保存全局 Context，并初始化图片加载器。
 */
public class App extends Application {

    /**
     * Application-level context, set in onCreate, so it is not tied to any single screen.
     */
    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 图片与接口走同一个服务器地址（见 NetworkTask.resolve）
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        // Each image URL is rewritten just before its connection opens. When
                        // shop.api is unset, resolve returns the URL unchanged.
                        return super.createConnection(NetworkTask.resolve(url), extra);
                    }
                }).build());
    }
}
