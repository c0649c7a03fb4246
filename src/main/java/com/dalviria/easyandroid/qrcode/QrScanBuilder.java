package com.dalviria.easyandroid.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.Collections;

/**
 * Wraps IntentIntegrator and launches ZxingCaptureActivity unless another capture activity is set.
 */
public class QrScanBuilder {

    /**
     * parseResult recognises only this code, so it must differ from other request codes the
     * calling activity handles.
     */
    public static final int REQUEST_CODE = 10051;

    public IntentIntegrator integrator;

    /**
     * Scanning is limited to the listed one-dimensional and two-dimensional formats.
     */
    private QrScanBuilder(Activity activity) {
        integrator = new IntentIntegrator(activity);
        integrator.setRequestCode(REQUEST_CODE);
        // This is the default; a later setCaptureActivity call replaces it.
        integrator.setCaptureActivity(ZxingCaptureActivity.class);
        // 指定识别的条码格式
        integrator.setDesiredBarcodeFormats(Collections.unmodifiableList(
                Arrays.asList("UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14", "CODE_39",
                        "CODE_93", "CODE_128", "ITF", "RSS_EXPANDED", "QR_CODE",
                        "DATA_MATRIX", "PDF_417")));
    }

    public static QrScanBuilder create(Activity activity) {
        QrScanBuilder builder = new QrScanBuilder(activity);
        return builder;
    }

    /**
     * Returns null for any other request code, so callers must null-check.
     */
    public static IntentResult parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            return IntentIntegrator.parseActivityResult(resultCode, data);
        }
        return null;
    }

    /**
     * 设置扫描成功后是否播放声音
     *
     * @param playBeep 是否播放
     * @return
     */
    public QrScanBuilder setBeepEnabled(boolean playBeep) {
        integrator.setBeepEnabled(playBeep);
        return this;
    }

    /**
     * Set whether a thumbnail image of the scanned image should be returned with the result.
     *
     * @param enabled whether a thumbnail image of the scanned image should be returned
     * @return this builder
     */
    public QrScanBuilder setBarcodeImageEnabled(boolean enabled) {
        // 返回值中包含图片
        integrator.setBarcodeImageEnabled(enabled);
        return this;
    }

    /**
     * Set the activity class which captures QR codes (default is ZxingCaptureActivity)
     *
     * @param captureActivity the activity class
     * @return this builder
     */
    public QrScanBuilder setCaptureActivity(Class<?> captureActivity) {
        integrator.setCaptureActivity(captureActivity);
        return this;
    }

    /**
     * Set whether to continuously decode ZxingCaptureActivity;
     *
     * @param continuous decode continuously
     * @return this builder
     */
    public QrScanBuilder setContinuousDecode(boolean continuous) {
        // The extra keys must match the names ZxingCaptureActivity reads from its Intent.
        integrator.addExtra("DECODE_CONTINUOUS", continuous);
        return this;
    }

    /**
     * Set whether ZxingCaptureActivity can decode a picture;
     *
     * @param decodePicture 是否可以扫码图片
     * @return this builder
     */
    public QrScanBuilder setDecodePicture(boolean decodePicture) {
        // The picture entry is shown only when this is set to true; without calling this it stays
        // at its layout default.
        integrator.addExtra("DECODE_PICTURE", decodePicture);
        return this;
    }

    /**
     * Set whether ZxingCaptureActivity shows the laser line;
     *
     * @param showLaser 是否显示激光线
     * @return this builder
     */
    public QrScanBuilder setShowLaser(boolean showLaser) {
        // The laser line is hidden only when false is passed here.
        integrator.addExtra("SHOW_LASER", showLaser);
        return this;
    }

    /**
     * 开始扫描
     */
    public void start() {
        // The result comes back through the activity's onActivityResult; read it with parseResult.
        integrator.initiateScan();
    }
}
