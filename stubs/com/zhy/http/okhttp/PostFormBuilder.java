// Part of the stand-in for the okhttputils wrapper (com.zhy.http.okhttp): a POST request whose
// params are sent as a form body.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.request.CountingRequestBody;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        // Only params are sent, as a form; this stub has no addFile, which the library's
        // PostFormBuilder uses for multipart uploads.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // 表单包在 CountingRequestBody 里：MLoggerInterceptor 从它的 delegate 字段取出表单打印参数
        Request.Builder builder = new Request.Builder().url(url)
                .post(new CountingRequestBody(form.build(), null));
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return new RequestCall(builder.build());
    }
}
