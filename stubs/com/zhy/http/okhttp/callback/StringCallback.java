// Stand-in for com.zhy.http.okhttp.callback.StringCallback from the okhttputils wrapper (not served
// by any registry): receives a request's result as a string, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    // 网络错误或非 2xx 响应码（响应码写在异常信息里）
    public abstract void onError(Call call, Exception e, int id);

    // 2xx 响应的响应体
    public abstract void onResponse(String response, int id);
}
