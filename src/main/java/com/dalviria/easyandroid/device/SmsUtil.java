/*
 * Sends or composes text messages: composeSms hands a body to the messaging app with no recipient,
 * while sendSms sends directly through SmsManager.
 */
package com.dalviria.easyandroid.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import java.util.List;

/**
 * 短信操作工具类
 *
 */

public class SmsUtil {

    /**
     * 撰写短信
     */
    public static void composeSms(Context context, String smsBody) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", smsBody);
        context.startActivity(sendIntent);
    }

    /**
     * 直接发送短信
     */
    public static void sendSms(Context context, String messageText, String toNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        // A broadcast PendingIntent wrapping an empty Intent, marked immutable on Android M and
        // later.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0); // 创建发送方的PendingIntent
        // Texts of 70 characters or more are split by SmsManager into parts, and each part is sent
        // as its own message with the same sent intent.
        if (messageText.length() >= 70) {
            List<String> divideContents = smsManager.divideMessage(messageText);
            for (String text : divideContents) {
                smsManager.sendTextMessage(toNumber, null, text, sentIntent, null);
            }
        } else {
            smsManager.sendTextMessage(toNumber, null, messageText, sentIntent, null);
        }
    }
}
