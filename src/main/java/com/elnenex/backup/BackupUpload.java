/*
 * Uploads a local file to the backup endpoint with OkHttp and reports the result on the main
 * thread. upload sends the file as the raw POST body, with the user id as the uid query parameter,
 * and then parses the JSON reply. A network failure, an error status and an unreadable reply each
 * end in one onResult call, posted through the main-looper handler.
 */
package com.elnenex.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnenex.http.constant.HttpConstant;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把数据库备份文件上传到服务器，回调里给出文件的下载地址（失败时为空字符串）。
 */
public class BackupUpload {
    private static final String TAG = "BackupUpload";
    private static final String UPLOAD_URL = HttpConstant.MY_HOST + "/app/backup/upload";
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though OkHttp
     * calls back on its own worker threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    /**
     * 用户同意隐私协议后调用，准备上传用的客户端
     */
    public static void init(Context context) {
        // Only builds the shared client ahead of time, and context is unused; upload works without
        // this call because client() creates the client on demand.
        client();
    }

    /**
     * 上传文件，结果在主线程回调
     *
     * @param userId   当前用户id
     * @param filePath 备份文件路径
     * @param listener 上传成功时得到文件地址，失败时得到空字符串
     */
    public static void upload(String userId, String filePath, UploadListener listener) {
        HttpUrl url = HttpUrl.get(UPLOAD_URL).newBuilder()
                .addQueryParameter("uid", userId)
                .build();
        // The file is opened when the request body is written, not here, so a missing file reaches
        // onFailure instead of throwing from upload.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
        Request request = new Request.Builder().url(url).post(body).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: " + e);
                handler.post(() -> listener.onResult(""));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = "";
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Success is judged by the status field in the JSON, not by the HTTP code; any
                    // other value leaves result as "" and logs msg.
                    if (json.getInt("status") == 200) {
                        result = json.getString("data");
                    } else {
                        Log.d(TAG, "onResponse: " + json.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onResponse: " + e);
                } finally {
                    // Closing releases the connection whether parsing succeeded or not.
                    response.close();
                }
                // Copied into a final local because the lambda cannot capture result, which is
                // reassigned above.
                final String path = result;
                handler.post(() -> listener.onResult(path));
            }
        });
    }

    /**
     * synchronized so that calls from the UI thread and from other threads never build two
     * clients; each OkHttpClient has its own connection pool and threads.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public interface UploadListener {
        void onResult(String path);
    }
}
