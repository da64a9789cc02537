// Part of the stand-in for the okhttputils wrapper (com.zhy.http.okhttp): runs a built request on
// the shared OkHttpClient, either asynchronously with a callback or synchronously.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    // 请求 id，回调里原样带回；这里的请求都用默认值 0
    private final int id = 0;
    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * 异步请求。2xx 的响应体交给 onResponse，其他响应码和网络错误交给 onError，都在主线程回调。
     */
    public void execute(final StringCallback callback) {
        // Unlike the library, no onBefore or onAfter hooks run around the request, and the id
        // passed back is always 0 because these builders have no id(int) setter.
        OkHttpUtils.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("请求失败，响应码：" + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    OkHttpUtils.mainHandler().post(() -> callback.onResponse(body, id));
                } catch (IOException e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 同步请求，在调用线程上阻塞，返回 okhttp 的 Response（不检查响应码，由调用方关闭）。
     */
    public Response execute() throws IOException {
        return OkHttpUtils.client().newCall(request).execute();
    }

    private void sendError(final StringCallback callback, final Call call, final Exception e) {
        OkHttpUtils.mainHandler().post(() -> callback.onError(call, e, id));
    }
}
