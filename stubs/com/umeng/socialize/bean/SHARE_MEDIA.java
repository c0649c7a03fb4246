// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the share and
// login platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, FACEBOOK, TWITTER
}
