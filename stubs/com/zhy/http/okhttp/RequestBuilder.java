// Part of the stand-in for the okhttputils wrapper (com.zhy.http.okhttp): the url, params and
// headers that the GET and POST builders share.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder<B extends RequestBuilder<B>> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    // 同名参数以最后一次为准
    @SuppressWarnings("unchecked")
    public B addParams(String key, String value) {
        params.put(key, value);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B addHeader(String key, String value) {
        headers.put(key, value);
        return (B) this;
    }

    public abstract RequestCall build();
}
