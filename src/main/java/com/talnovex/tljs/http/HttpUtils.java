/*
 * Wraps the app's HTTP calls. init installs an OkHttp client carrying MLoggerInterceptor into
 * OkHttpUtils, and most request methods build a GET or POST through OkHttpUtils and deliver the
 * reply through a StringCallback. Replies in the status/msg/data envelope are parsed into the
 * shared static jsonObject, code, message and data fields and then handed to
 * OnHttpListener.onSuccess; a parse error goes to onFailure with a null Call. download uses a
 * separate, lazily created plain client from getOkHttpClient and posts every DownloadListener
 * callback to the main thread through handler. init should run first so that OkHttpUtils requests
 * go through the client holding MLoggerInterceptor.
 */
package com.talnovex.tljs.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnenex.http.constant.HttpConstant;
import com.google.gson.Gson;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.User;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.welcome.UpdateListener;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.talnovex.tljs.module.welcome.bean.UpdateModel;
import com.talnovex.tljs.module.welcome.manager.ADSwitchManager;
import com.talnovex.tljs.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class HttpUtils {
    /**
     * Filled only by getOkHttpClient; init never assigns it, so the client used by download has no
     * MLoggerInterceptor.
     */
    public static OkHttpClient okHttpClient;
    /**
     * Bound to the main looper so that download callbacks, which OkHttp delivers on a worker
     * thread, reach the listener on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scratch state shared by every envelope-parsing callback; each response overwrites these just
     * before its listener is called, so they only ever hold the last parsed reply.
     */
    private static JSONObject jsonObject = null;
    private static int code;
    private static String data, message;

    public static void init() {
        // This local client shadows the static field and is handed only to OkHttpUtils, which then
        // uses it for checkUpdate, getADStatus, the login calls and the other form requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new MLoggerInterceptor()).build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Adapts an OnHttpListener to a StringCallback for endpoints that answer with an int "status",
     * a string "msg" and a "data" value; for example {"status":0,"msg":"ok","data":"x"} reaches
     * onSuccess(id, 0, "ok", "x").
     */
    private static StringCallback listener(final OnHttpListener onHttpListener) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network and HTTP errors reported by OkHttpUtils pass straight through with the
                // original Call.
                onHttpListener.onFailure(call, e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    jsonObject = new JSONObject(response);
                    code = jsonObject.getInt("status");
                    message = jsonObject.getString("msg");
                    data = jsonObject.getString("data");
                    onHttpListener.onSuccess(id, code, message, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body or a missing key lands here with a null Call, so listeners
                    // must not assume that call is non-null.
                    onHttpListener.onFailure(null, e);
                }
            }
        };
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once a client exists, and the
     * inner test stops two racing threads from each building one.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (HttpUtils.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Downloads url to destFilePath asynchronously and returns the Call so the caller can cancel
     * it, or returns null when an existing file is accepted without any request; onProgress is
     * never called here.
     */
    public static Call download(Context context, String url, String destFilePath, boolean isFileExistsOverWrite, DownloadListener downloadListener) {
        //先判断文件是否存在及是否需要覆盖
        File file = new File(destFilePath);
        // The early return also needs a non-null listener; with a null listener the file is
        // fetched again even when overwriting is off.
        if (file.exists() && !isFileExistsOverWrite && downloadListener != null) {
            downloadListener.onDone(file);
            Log.d("2022092011", "download: file.exists");
            return null;
        }

        //构造请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        //创建请求对象
        Call call = HttpUtils.getOkHttpClient().newCall(request);

        //异步请求服务器
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (downloadListener != null) {
                    // On a network failure, any file already at destFilePath is reported as done
                    // instead of failed.
                    handler.post(() -> {
                        if (file.exists()) {
                            downloadListener.onDone(file);
                        } else {
                            ToastUtils.showImageToast(context, R.drawable.toast_sad, "网络请求失败");
                            downloadListener.onFailure(e);
                        }
                    });
                }
            }


            //成功回调
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Copied into a local because the error branch's Runnable reads the status after
                // the response has been closed.
                int code = response.code();
                if (response.code() == 200) {
                    //请求成功
                    ResponseBody body = response.body();//拿到服务器返回的数据
                    if (body == null) {
                        //若果返回的body为空
                        if (downloadListener != null) {
                            handler.post(() -> {
                                downloadListener.onFailure(new Exception("请求异常"));
                            });
                        }
                        return;
                    }
                    // contentLength is -1 when the server sends no length, so the size check below
                    // matches only when a length is known; for example, a 2048-byte file with
                    // Content-Length 2048 and overwriting off is kept and the body is closed
                    // unread.
                    long contentLength = body.contentLength();
                    if (file.exists() && file.length() == contentLength && !isFileExistsOverWrite) {
                        //若已经下载好,则回调成功
                        body.close();
                        if (downloadListener != null) {
                            handler.post(() -> {
                                downloadListener.onDone(file);
                            });
                        }
                        return;
                    }
                    // Removes any stale or partial copy so the stream is written from the start.
                    file.delete();
                    // try-with-resources closes both streams, and closing the body stream also
                    // releases the connection.
                    try (InputStream is = body.byteStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                        if (downloadListener != null) {
                            handler.post(() -> {
                                downloadListener.onDone(file);
                            });
                        }
                    } catch (Exception e) {
                        // A failed copy deletes the half-written file so a later call cannot
                        // mistake it for a finished download; the original exception is replaced
                        // by a generic one.
                        file.delete();
                        if (downloadListener != null) {
                            handler.post(() -> {
                                downloadListener.onFailure(new Exception("Get下载异常"));
                            });
                        }
                    }
                } else {
                    // A non-200 reply is closed unread; 404 gets its own message, and any other
                    // code such as 500 gets the generic one.
                    response.close();
                    if (downloadListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadListener.onFailure(code == 404 ? new Exception("无此文件") : new Exception("请求异常"));
                            }
                        });
                    }
                }
            }
        });
        return call;
    }

    /**
     * Fetches NODE_JS_SERVICE/update, whose JSON must hold versionCode, versionName, content and
     * downloadUrl, and calls needUpdate only when the server's versionCode is greater than the
     * installed one; an equal or lower code gives noNeedUpdate.
     */
    public static void checkUpdate(Context context, UpdateListener updateListener) {
        OkHttpUtils.get()
                .url(HttpConstant.NODE_JS_SERVICE + "/update")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (updateListener != null) {
                            updateListener.failed(e);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (updateListener != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int newVersionCode = jsonObject.getInt("versionCode");
                                // Stays 0 if the package lookup fails, so any positive server
                                // versionCode then counts as newer.
                                long nowVersionCode = 0;
                                try {
                                    PackageManager packageManager = context.getApplicationContext().getPackageManager();
                                    PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                                    // getLongVersionCode exists from API 28; older releases only
                                    // have the int versionCode field.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        nowVersionCode = packInfo.getLongVersionCode();
                                    } else {
                                        nowVersionCode = packInfo.versionCode;
                                    }
                                } catch (PackageManager.NameNotFoundException ignored) {

                                }

                                String downloadUrl = jsonObject.getString("downloadUrl");
                                String newVersionName = jsonObject.getString("versionName");
                                String content = jsonObject.getString("content");
                                UpdateModel updateModel = new UpdateModel(newVersionCode, newVersionName, content, downloadUrl);
                                if (nowVersionCode < newVersionCode) {
                                    updateListener.needUpdate(updateModel);
                                } else {
                                    updateListener.noNeedUpdate(updateModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateListener.failed(e);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches NODE_JS_SERVICE/ad and stores the switches in ADBean statics and ADSwitchManager
     * before notifying, so they are updated even when requestListener is null.
     */
    public static void getADStatus(RequestListener<ADBean> requestListener) {
        OkHttpUtils.get()
                .url(HttpConstant.NODE_JS_SERVICE + "/ad")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (requestListener != null) {
                            requestListener.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A reply Gson cannot map, or one without a data object, makes
                            // getData() fail below and is routed to onError.
                            ADBean adBean = new Gson().fromJson(response, ADBean.class);
                            //设置
                            ADBean.BANNER = adBean.getData().isBanner();
                            ADBean.SPLASH = adBean.getData().isSplash();
                            ADSwitchManager.setADType(adBean.getData().getAdType());
                            ADSwitchManager.setAutoDownload(adBean.getData().isAutoDownload());
                            if (requestListener != null) {
                                requestListener.onFinish(adBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requestListener != null) {
                                requestListener.onError(e);
                            }
                        }
                    }
                });
    }

    /*
    用户登录
     */
    public static void userLogin(Context context, String userphone, String password, OnHttpListener onHttpListener) {
        // Sends the credentials as form parameters; the interceptor masks the "password" field in
        // its log.
        OkHttpUtils.post()
                .url(HttpConstant.WORD_LOGIN)
                .addParams("userphone", userphone)
                .addParams("password", password)
                .build()
                .execute(listener(onHttpListener));
    }

    /**
     * The code argument is sent as "smsCode"; type is passed through unchanged.
     */
    public static void userRegister(Context context, String userphone, String code, String password, String type, OnHttpListener onHttpListener) {
        OkHttpUtils.post()
                .url(HttpConstant.WORD_REGISTER)
                .addParams("password", password)
                .addParams("userphone", userphone)
                .addParams("smsCode", code)
                .addParams("type", type)
                .build()
                .execute(listener(onHttpListener));
    }

    /**
     * 注销账号
     */
    public static void delAccount(Context context, String userphone, String smsCode, OnHttpListener onHttpListener) {
        // Sends the number as "phone", while the login and register calls name it "userphone".
        OkHttpUtils.post()
                .url(HttpConstant.WORD_USER_CANCELLATION)
                .addParams("phone", userphone)
                .addParams("smsCode", smsCode)
                .build()
                .execute(listener(onHttpListener));
    }

    /**
     * Sent as a GET, so the parameters travel in the query string; the reply carries only status
     * and msg, so data reaches the listener as null.
     */
    public static void changePass(Context context, String phone, String code, String pass, OnHttpListener onHttpListener) {
        OkHttpUtils.get()
                .url(HttpConstant.NODE_JS_SERVICE + "/changePass")
                .addParams("pass", pass)
                .addParams("phone", phone)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onHttpListener.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            jsonObject = new JSONObject(response);
                            // Qualified because the code parameter shadows the static field.
                            HttpUtils.code = jsonObject.getInt("status");
                            message = jsonObject.getString("msg");
                            onHttpListener.onSuccess(id, HttpUtils.code, message, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onHttpListener.onFailure(null, e);
                        }
                    }
                });
    }

    //获取注销账号的验证码
    public static void getDelAccountSms(Context context, String loginName, final OnHttpListener onHttpListener) {
        OkHttpUtils.post()
                .url(HttpConstant.WORD_GET_DEL_SMS_CODE)
                .addParams("loginName", loginName)
                .build()
                .execute(listener(onHttpListener));
    }

    //获取验证码
    public static void getSmsCode(Context context, String loginName, final OnHttpListener onHttpListener) {
        OkHttpUtils.post()
                .url(HttpConstant.WORD_GET_SMSCODE)
                .addParams("loginName", loginName)
                .build()
                .execute(listener(onHttpListener));
    }

    //获取修改密码的验证码
    public static void getSmsCodeToChangePass(Context context, String phone, OnHttpListener onHttpListener) {
        // Same reply shape as changePass, with action fixed to "send" and data passed as null.
        OkHttpUtils.get()
                .url(HttpConstant.NODE_JS_SERVICE + "/vercode")
                .addParams("action", "send")
                .addParams("phone", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onHttpListener.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            jsonObject = new JSONObject(response);
                            code = jsonObject.getInt("status");
                            message = jsonObject.getString("msg");
                            onHttpListener.onSuccess(id, code, message, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onHttpListener.onFailure(null, e);
                        }
                    }
                });
    }

    //支付配置
    public static void payConf(Context context, String token, final OnHttpListener onHttpListener) {
        // The token is sent both as the authorization header and as the userid parameter; the
        // interceptor masks only the header in its log.
        OkHttpUtils.post()
                .url(HttpConstant.APP_PAY_CONF)
                .addHeader("authorization",token)
                .addParams("userid", token)
                .build()
                .execute(listener(onHttpListener));
    }

    public static void payForRemoveAD(Context context,String token, String money, String type, OnHttpListener onHttpListener) {
        // Without a logged-in user only a toast is shown, and onHttpListener is never called.
        if (UserManager.user() == null) {
            noLoginToast();
            return;
        }

        // type 1 走支付宝支付
        String url = Integer.parseInt(type) == 1 ? HttpConstant.APP_PAY_FOR_ALIPAY : HttpConstant.APP_PAY_FOR_ADVERTISEMENT;
        OkHttpUtils.post()
                .url(url)
                .addHeader("authorization",token)
                .addParams("userid", token)
                .addParams("money", money)
                .addParams("type", type)
                .build()
                .execute(listener(onHttpListener));
    }

    /**
     * Requires a logged-in user, since the id is read from UserManager.user() without a check; the
     * local LitePal schema version is sent with the backup record.
     */
    public static void backup(String path, String md5, OnHttpListener onHttpListener) {
        //获取当前登录的用户的id
        User user = UserManager.user();
        String id = user.getUserId();

        //获取数据库版本号
        int db_version = LitePal.getDatabase().getVersion();

        OkHttpUtils.post()
                .url(HttpConstant.APP_DATA_BACKUP_ADD)
                .addParams("uid", id)
                .addParams("path", path)
                .addParams("source", "1")
                .addParams("file_md5", md5)
                .addParams("db_version", String.valueOf(db_version))
                .build()
                .execute(listener(onHttpListener));
    }

    public static void backupInfoGet(OnHttpListener onHttpListener) {
        // Same precondition as backup: a user must be logged in.
        String userId = UserManager.user().getUserId();
        OkHttpUtils.post()
                .url(HttpConstant.APP_DATA_BACKUP_GET)
                .addParams("uid", userId)
                .build()
                .execute(listener(onHttpListener));
    }

    /*
    获取用户信息
     */
    public static void getUserInfo(String id, OnHttpListener onHttpListener) {
        // The userid parameter comes from the argument, while the token always comes from the
        // current user, which must exist.
        User user = UserManager.user();
        OkHttpUtils.post()
                .url(HttpConstant.WORD_GET_USER_INFO)
                .addParams("userid", id)
                .addParams("token", user.getToken())
                .build()
                .execute(listener(onHttpListener));
    }

    //登录提示
    private static void noLoginToast() {
        ToastUtils.showToast("请登录后进行操作");
    }


    /**
     * code is the server's "status" field, not the HTTP status; data is null for changePass and
     * getSmsCodeToChangePass.
     */
    public interface OnHttpListener {
        void onFailure(Call call, Exception e);

        void onSuccess(int id, int code, String message, String data);
    }

    public interface RequestListener<T> {
        void onFinish(T t);

        void onError(Exception e);
    }

    /**
     * In download every callback runs on the main thread through handler.
     */
    public interface DownloadListener {
        void onDone(File file);

        void onFailure(Exception e);

        void onProgress(int progress);
    }
}
