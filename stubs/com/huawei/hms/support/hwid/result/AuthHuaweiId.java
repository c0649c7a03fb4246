// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): the signed-in
// account (see HuaweiIdAuthManager.setSignInAccount).
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private String accessToken, openId, unionId, displayName, avatarUri;

    /**
     * Only a test builds a filled one, to stand for the account a user signs in with.
     */
    public AuthHuaweiId(String accessToken, String openId, String unionId, String displayName, String avatarUri) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.avatarUri = avatarUri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }
}
