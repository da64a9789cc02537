// Stand-in for com.bytedance.sdk.openadsdk.TTAdDislike (the bytedance ad SDK, not served by any
// registry): only the callback for the "not interested" choice.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onShow();

        void onCancel();
    }
}
