// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager (the bytedance ad SDK, not served by any
// registry): hands out the ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
