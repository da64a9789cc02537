// Stand-in for com.bytedance.sdk.openadsdk.TTAdSdk (the bytedance ad SDK, not served by any
// registry). No ad service is rebuilt: every load reports that no ad is available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    // 初始化广告 SDK；替身里没有广告服务，不做任何事
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
