package com.dalviria.easyandroid.qrcode;

import android.app.Activity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码管理，ZxingCaptureActivity使用
 * <p>
 * The journeyapps CaptureManager runs the camera, the decoding and the result intent.
 */
public class ZxingCaptureManager extends CaptureManager {

    /**
     * Adds no behaviour. The activity and barcode view go straight to CaptureManager.
     */
    public ZxingCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }
}
