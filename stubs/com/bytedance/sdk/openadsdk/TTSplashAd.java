// Stand-in for com.bytedance.sdk.openadsdk.TTSplashAd (the bytedance ad SDK, not served by any
// registry): a loaded splash ad. The stand-in never loads one.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();
}
