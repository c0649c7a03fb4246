/*
 * Shows the barcode camera screen and hands its lifecycle, key and permission callbacks to a
 * ZxingCaptureManager built on the DecoratedBarcodeView. onCreate reads intent extras to decide
 * whether the picture entry and the laser line are shown. A picked image, and later a cropped one,
 * is decoded with QrCodeUtils. On success the result is sent back in the same result Intent shape
 * a camera scan gives, and the activity finishes.
 */
package com.dalviria.easyandroid.qrcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.crop.ImageCropper;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.imageselector.ImageSelectorBuilder;
import com.dalviria.easyandroid.screen.ScreenUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义扫码界面
 */
public class ZxingCaptureActivity extends EasyActivity {

    /**
     * 扫描管理
     */
    protected ZxingCaptureManager captureManager;

    /**
     * 扫描View
     */
    protected DecoratedBarcodeView barcodeView;


    @Override
    @SuppressLint("WrongViewCast")
    public void initStatusBar() {
        // 二维码页面使用黑色做状态栏
        super.applyBarColor(false, true, Color.BLACK);
        ScreenUtil.setTranslucentForView(this, 0, ViewBinder.findView(this, R.id.zxing_title_layout));
        ScreenUtil.setDarkStatusBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Only the selector and cropper codes with
        // RESULT_OK are handled here; anything else, such as a cancelled pick, is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are decoded directly. If that gives no text, the same file goes to the
        // cropper. The crop result is decoded once more, and a failure there ends in
        // a toast.
        if (requestCode == ImageSelectorBuilder.REQUEST_CODE && resultCode == RESULT_OK && !ImageSelectorBuilder.getResultList(data).isEmpty()) {
            // 选择了图片
            ArrayList<String> list = ImageSelectorBuilder.getResultList(data);
            // A loading dialog covers the decode, and each branch of the consumer dismisses it
            // before doing anything else.
            LoadingDialogFragment.newInstance()
                    .setTextId(R.string.zxing_capture_decoding)
                    .showIn(this);
            // Only the first path of the list is decoded.
            QrCodeUtils.decodeQrText(this, list.get(0), new Consumer<Result>() {
                @Override
                public void accept(Result result) throws Throwable {
                    LoadingDialogFragment.dismiss(ZxingCaptureActivity.this);
                    // Both checks are kept because QrCodeUtils reports failure as empty text
                    // rather than null.
                    if (result == null || TextUtils.isEmpty(result.getText())) {
                        // 扫码失败了，跳转到裁剪界面
                        ImageCropper.of(ZxingCaptureActivity.this, new File(list.get(0))).start(ZxingCaptureActivity.this);

                    } else {
                        // No source image and no barcode image path are passed, so the Intent
                        // carries the decoded result without an image.
                        Intent intent = CaptureManager.resultIntent(new BarcodeResult(result, null), null);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else if (requestCode == ImageCropper.REQUEST_CODE && resultCode == RESULT_OK) {
            // 裁剪了图片
            if (data != null) {
                // decodeQrText reports an empty path through its consumer as a failure, so that
                // case also ends in the toast.
                String originalPath = ImageCropper.getResultPath(data);
                LoadingDialogFragment.newInstance()
                        .setTextId(R.string.zxing_capture_decoding)
                        .showIn(this);
                QrCodeUtils.decodeQrText(this, originalPath, new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Throwable {
                        // 解析二维码
                        LoadingDialogFragment.dismiss(ZxingCaptureActivity.this);
                        // A failed crop result is not sent to the cropper again. The user stays on
                        // the scanner and sees a toast.
                        if (result == null || TextUtils.isEmpty(result.getText())) {
                            ToastUtils.showToast(ZxingCaptureActivity.this, R.string.zxing_capture_decoding_fail);
                        } else {
                            Intent intent = CaptureManager.resultIntent(new BarcodeResult(result, null), null);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                // A crop that reports RESULT_OK but has no data Intent gets the failure toast
                // directly.
                ToastUtils.showToast(this, R.string.zxing_capture_decoding_fail);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture_activity);

        // setContentView has already run, so the scanner view is looked up in the inflated layout.
        barcodeView = ViewBinder.findView(this, R.id.zxing_barcode_scanner);
        boolean decodeContinuous = true;
        if (getIntent().hasExtra("DECODE_CONTINUOUS")) {
            decodeContinuous = getIntent().getBooleanExtra("DECODE_CONTINUOUS", false);
        }

        captureManager = new ZxingCaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
        // 初始化View
        // 返回退出
        ViewBinder.setOnClickListener(this, R.id.zxing_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 闪光灯
        ViewBinder.setOnClickListener(this, R.id.zxing_title_flashlight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state serves as the torch flag, where selected means on. A
                // tap switches the torch and flips the flag together.
                if (v.isSelected()) {
                    barcodeView.setTorchOff();
                    v.setSelected(false);
                } else {
                    barcodeView.setTorchOn();
                    v.setSelected(true);
                }
            }
        });
        // 选择图片
        if (getIntent().hasExtra("DECODE_PICTURE") && getIntent().getBooleanExtra("DECODE_PICTURE", true)) {
            // 扫描图片，显示选择图片入口
            ViewBinder.setVisible(this, R.id.zxing_title_picture, true);
            // The picture entry is shown and given a listener only when DECODE_PICTURE is present
            // and true. With no such extra, neither step runs.
            ViewBinder.setOnClickListener(this, R.id.zxing_title_picture, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector result comes back to onActivityResult under
                    // ImageSelectorBuilder.REQUEST_CODE.
                    ImageSelectorBuilder.create().startFromActivity(ZxingCaptureActivity.this);
                }
            });
        }

        // The laser stays visible unless SHOW_LASER is present and false.
        if (getIntent().hasExtra("SHOW_LASER") && !getIntent().getBooleanExtra("SHOW_LASER", true)) {
            // 隐藏激光线
            ZxingViewFinderView v = (ZxingViewFinderView) barcodeView.getViewFinder();
            // The cast needs the layout's view finder to be a ZxingViewFinderView, or it throws a
            // ClassCastException.
            v.setLaserVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause, onResume, onDestroy, permission results and saved state all reach the manager
        // after the base class has handled them.
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first. Only keys it does not consume reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }
}
