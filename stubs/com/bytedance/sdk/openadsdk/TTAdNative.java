// Stand-in for com.bytedance.sdk.openadsdk.TTAdNative (the bytedance ad SDK, not served by any
// registry). There is no ad service: each load reports on the main thread, through onError with a
// non-zero code, that no ad is available, so the caller's own fallback runs.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    // 无可用广告（非 0，0 在 BaseActivity 里表示网络问题）
    public static final int ERROR_NO_AD = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    // 加载横幅模板广告
    public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        final String message = noAdMessage(adSlot);
        handler.post(() -> listener.onError(ERROR_NO_AD, message));
    }

    // 加载开屏广告，timeout 单位毫秒
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        // The timeout is ignored here, so onTimeout never fires; the SDK calls it when no splash
        // ad loads in time.
        final String message = noAdMessage(adSlot);
        handler.post(() -> listener.onError(ERROR_NO_AD, message));
    }

    private static String noAdMessage(AdSlot adSlot) {
        return "暂无可用广告（广告位 " + adSlot.getCodeId() + "）";
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
