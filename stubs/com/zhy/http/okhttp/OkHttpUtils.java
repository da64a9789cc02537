// Stand-in for com.zhy.http.okhttp.OkHttpUtils (hongyangAndroid's okhttputils wrapper, not served by
// any registry). Only what the app calls: initClient, get(), post(). Requests go to okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpClient client;
    private static Handler mainHandler;

    // 设置所有请求共用的 OkHttpClient（HttpUtils.init 在这里加上日志拦截器）
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    // 未调用 initClient 时使用默认的 OkHttpClient
    static OkHttpClient client() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    // 回调统一交给主线程
    static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
