// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): music to share.
package com.umeng.socialize.media;

/**
 * Has only the default constructor in this stub, unlike the SDK, whose UMusic takes the music URL.
 */
public class UMusic extends BaseMediaObject {
}
