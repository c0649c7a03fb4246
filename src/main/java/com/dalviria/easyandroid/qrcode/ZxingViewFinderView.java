package com.dalviria.easyandroid.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * 扫码框，可以隐藏激光线
 * <p>
 * Used as the viewfinder of the scanner layout (zxing_capture_scanner), so that
 * DecoratedBarcodeView.getViewFinder() returns it.
 */
public class ZxingViewFinderView extends ViewfinderView {

    public ZxingViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示或隐藏激光线
     */
    public void setLaserVisible(boolean visible) {
        setLaserVisibility(visible);
        // Redraws at once, so the laser appears or disappears without waiting for another draw.
        invalidate();
    }
}
