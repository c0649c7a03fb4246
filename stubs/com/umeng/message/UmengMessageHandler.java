// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): receives
// messages; a custom message goes to dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
