// Stand-in for the CSJ/Pangle ad SDK's TTAdDislike (not served by any registry): the dislike
// callback type.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
