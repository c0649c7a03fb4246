// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the share board
// click callback; buttons the app added arrive with a null platform.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
