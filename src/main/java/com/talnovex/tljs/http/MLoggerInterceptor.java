/*
 * Adds app version and channel headers to every request and writes one Log.e entry under TAG per
 * exchange. intercept builds the request log before proceeding and appends the response log
 * afterwards. Authorization headers and password form fields are masked. With showResponse on, a
 * text response body is read in full and the response is rebuilt around a fresh body so the caller
 * can still read it. Any failure while building a log is swallowed, so logging never stops the
 * request.
 */
package com.talnovex.tljs.http;

import android.text.TextUtils;
import android.util.Log;

import com.talnovex.tljs.BuildConfig;
import com.zhy.http.okhttp.request.CountingRequestBody;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class MLoggerInterceptor implements Interceptor {
    public static final String TAG = "OkHttpUtils";
    /**
     * False through the no-arg constructor; when true, response bodies are read into the log.
     */
    private final boolean showResponse;

    public MLoggerInterceptor(boolean showResponse) {
        this.showResponse = showResponse;
    }

    public MLoggerInterceptor() {
        this(false);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // addHeader appends, so a request that already has one of these headers ends up carrying
        // two values.
        Request.Builder newBuilder = request.newBuilder()
                .addHeader("appVersionCode", String.valueOf(BuildConfig.VERSION_CODE))
                .addHeader("appVersionName", BuildConfig.VERSION_NAME)
                .addHeader("channel", BuildConfig.CHANNEL_VALUE);
        request = newBuilder.build();
        // Logged after the headers are added, so the log shows what is actually sent.
        String requestLog = logForRequest(request);
        Response response = chain.proceed(request);
        return logForResponse(requestLog, response);
    }

    private Response logForResponse(String requestLog, Response response) {

        StringBuilder sb = new StringBuilder(requestLog);
        try {
            //===>response log
            sb.append("\n========response'log=======\n");
            // The rebuilt response shares its body object with response, so reading clone.body()
            // consumes the caller's body too; that is why response is replaced below.
            Response clone = response.newBuilder().build();
            sb.append("url : ").append(clone.request().url()).append("\n");
            sb.append("code : ").append(clone.code()).append("\n");
            sb.append("protocol : ").append(clone.protocol()).append("\n");
            if (showResponse) {
                // peekBody copies up to 1 MiB without consuming the body; a longer text is cut off
                // in this line.
                ResponseBody body = clone.peekBody(1024 * 1024);
                String result = body.string();
                sb.append("data : ").append(result).append("\n");
            }
            if (!TextUtils.isEmpty(clone.message()))
                sb.append("message : ").append(clone.message()).append("\n");

            // For text types string() drains the shared body, so response gets a new body holding
            // the same text; other types are left unread.
            if (showResponse) {
                ResponseBody responseBody = clone.body();
                if (responseBody != null) {
                    MediaType mediaType = responseBody.contentType();
                    if (mediaType != null) {
                        sb.append("responseBody's contentType : ").append(mediaType).append("\n");
                        if (isText(mediaType)) {
                            String resp = responseBody.string();
                            sb.append("responseBody's content : ").append(resp).append("\n");
                            responseBody = ResponseBody.create(mediaType, resp);
                            response = response.newBuilder()
                                    .body(responseBody)
                                    .build();
                        } else {
                            sb.append("responseBody's content :  maybe [file part] , too large too print , ignored!").append("\n");
                        }
                    }
                }
            }
            sb.append("========response'log=======end").append("\n");
        } catch (Exception e) {
        }
        // Reached even after a swallowed exception, so a partial log is still written and the
        // response is returned as it stands.
        Log.e(TAG, sb.toString());

        return response;
    }

    private String logForRequest(Request request) {
        StringBuilder sb = new StringBuilder();
        try {
            String url = request.url().toString();
            Headers headers = request.headers();

            //===>request log
            sb.append("\n\n\n\n========request'log=======").append("\n");
            sb.append("method : ").append(request.method()).append("\n");
            sb.append("url : ").append(url).append("\n");
            if (headers != null && headers.size() > 0) {
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    String value = headers.value(i);
                    // 不在日志中输出凭证
                    if ("authorization".equalsIgnoreCase(name)) {
                        value = "***";
                    }
                    sb1.append("\t").append(name).append(":").append(value).append("\n");
                }
                sb.append("headers : \n")
                        .append(sb1)
                        .append("\n");
            }
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                MediaType mediaType = requestBody.contentType();
                if (mediaType != null) {
                    sb.append("requestBody's contentType : ").append(mediaType.toString()).append("\n");
                    if (isText(mediaType)) {
                        sb.append("requestBody's content : ").append(bodyToString(request)).append("\n");
                    } else {
                        // A CountingRequestBody is unwrapped through its private "delegate" field
                        // so form parameters can be listed; if the field is missing, the outer
                        // catch ends the log without its end marker.
                        if (requestBody instanceof CountingRequestBody) {
                            // 通过反射取出被包装的表单以便打印参数
                            Field requestBodyField = requestBody.getClass().getDeclaredField("delegate");
                            requestBodyField.setAccessible(true);
                            RequestBody delegate = (RequestBody) requestBodyField.get(requestBody);
                            if (delegate instanceof FormBody) {
                                FormBody formBody = (FormBody) delegate;
                                StringBuilder formSB = new StringBuilder();
                                for (int i = 0, size = formBody.size(); i < size; i++) {
                                    // Only a field named exactly "password" is masked, and the
                                    // values are shown URL-encoded.
                                    String value = "password".equals(formBody.encodedName(i)) ? "***" : formBody.encodedValue(i);
                                    formSB.append(String.format("\n\t\ud83d\udc49%s= %s", formBody.encodedName(i), value));
                                }
                                sb.append("requestBody's content : ").append(formSB.toString()).append("\n");
                            } else {
                                sb.append("requestBody's content :  maybe [file part] , too large too print , ignored!").append("\n");
                            }
                        } else {
                            sb.append("requestBody's content :  maybe [file part] , too large too print , ignored!").append("\n");
                        }
                    }
                }
            }
            sb.append("========request'log=======end").append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private boolean isText(MediaType mediaType) {
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().equals("json") ||
                    mediaType.subtype().equals("xml") ||
                    mediaType.subtype().equals("html") ||
                    mediaType.subtype().equals("webviewhtml"))
                return true;
        }
        return false;
    }

    private String bodyToString(final Request request) {
        try {
            // Writes the body into an in-memory buffer and always decodes it as UTF-8, whatever
            // charset the content type names.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "something error when show requestBody.";
        }
    }
}
