// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): handles a click
// on a push notification; a custom action goes to dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
