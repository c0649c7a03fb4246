// Stand-in for the CSJ/Pangle ad SDK's TTAdConstant (not served by any registry): the show scenes.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public enum RitScenes {
        CUSTOMIZE_SCENES,
        HOME_GET_PROPS
    }
}
