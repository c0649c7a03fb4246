package com.dalviria.easyandroid.util.alipay;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.SpUtils;

public class AlipayUtils {
    public static  void openScan(Context context){
        // 打开 scan 界面
        String schemeUrl = "alipayqr://platformapi/startapp?saId=10000007";
        EasyTypeAction.execute(context, "", "action", schemeUrl);
    }

    /**
     * Reads the code stored under "alipay_qr_key", which falls back to the literal default string
     * when nothing is stored. A stored value that is empty or blank is therefore the only way this
     * method reaches the plain scan screen.
     */
    public static void openScanWithKey(Context context){
        // 打开 scan 界面
        openQrCode(context, SpUtils.getString2(context, "alipay_qr_key", "YOUR_ALIPAY_QR_KEY"));
    }

    public static void openQrCode(Context context, String qrCode){
        if(TextUtils.isEmpty(qrCode)) {
            openScan(context);
        } else {
            // 打开 scan 界面
            String schemeUrl = "alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3a%2f%2fqr.alipay.com%2f";
            // qrCode is appended as given after the already percent-encoded prefix, so this method
            // does not encode it.
            schemeUrl = schemeUrl + qrCode;
            EasyTypeAction.execute(context, "", "action", schemeUrl);
        }
    }

    /**
     * 功能:打开付款码
     */
    public static void openPaymentCode(Context context){
        EasyTypeAction.execute(context,"","action","alipayqr://platformapi/startapp?saId=20001003");
    }

    /**
     * 打开服务大厅
     */
    public static void openPlatformService(Context context){
        EasyTypeAction.execute(context, "", "action", "alipayqr://platformapi/startapp?saId=20000116");
    }
}
