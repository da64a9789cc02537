// Stand-in for com.tencent.tauth.Tencent (the QQ open SDK, not served by any registry). There is no
// QQ app to hand a share to, so each share reports through the listener, on the main thread, that
// QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    // 未安装 QQ
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private static boolean permissionGranted;

    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    // 用户是否已同意隐私政策，需在 createInstance 之前设置
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    // authority 是分享图片文件用的 FileProvider
    public static Tencent createInstance(String appId, Context context, String authority) {
        // This stub ignores context and authority, whereas the QQ SDK uses them to reach the QQ
        // app and share files.
        return new Tencent(appId);
    }

    // 分享到 QQ（params 里的 SHARE_TO_QQ_EXT_INT 决定是否直接打开 QQ 空间）
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        String detail = "没有可以接收分享的QQ应用（appId " + appId + "）";
        if (!permissionGranted) {
            detail += "；用户尚未同意隐私政策";
        }
        final UiError error = new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", detail);
        handler.post(() -> listener.onError(error));
    }
}
