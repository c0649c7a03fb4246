// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): a video to share.
package com.umeng.socialize.media;

/**
 * Has only the default constructor in this stub, unlike the SDK, whose UMVideo takes the video
 * URL.
 */
public class UMVideo extends BaseMediaObject {
}
