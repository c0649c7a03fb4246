/*
 * Decodes barcodes from bitmaps or image files with ZXing and draws a titled QR code image.
 * decodeQrText loads a file with screen-based bounds and passes the bitmap to decodeQrBitmap. That
 * method retries decoding at growing sizes on an I/O thread and delivers the result on the main
 * thread. Failure is reported as a Result with empty text instead of null, so callers test
 * getText() for emptiness. createQrBitmap passes the screen width, 20dp padding and white to
 * createTitledQrBitmap.
 */
package com.dalviria.easyandroid.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.util.res.DimensionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Hashtable;

/**
 * 二维码工具类
 *
 */
public class QrCodeUtils {

    public static void decodeQrBitmap(final Context context, final Bitmap bitmap, final Consumer<Result> consumer) {
        // A null or zero-width bitmap gets the empty result at once, on the caller's thread. Any
        // throwable from the consumer is swallowed.
        if (bitmap == null || bitmap.getWidth() <= 0) {
            if (consumer != null) {
                try {
                    consumer.accept(new Result("", new byte[]{}, new ResultPoint[0], BarcodeFormat.QR_CODE));
                } catch (Throwable throwable) {
                }
            }
            return;
        }

        Observable.just(bitmap)
                .map(new Function<Bitmap, Result>() {
                    @Override
                    public Result apply(Bitmap bitmap) throws Throwable {
                        // 试着解析二维码，逐步放大
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        // Eleven attempts, for i from 0 to 10. Each adds a tenth of the screen
                        // width to the box width, and the box height is twice its width. Take a
                        // 400x600 bitmap on a 1080 px screen. At i=0 the box is 400x800 and the
                        // ratio is min(1.0, 1.33)=1.0, giving 400x600. At i=1 the box is 508x1016,
                        // ratio 1.27, giving 508x762. At i=10 the box is 1480x2220. A 400x1000
                        // bitmap at i=0 gets ratio min(1.0, 0.8)=0.8 and is shrunk to 320x800.
                        for (int i = 0; i <= 10; i++) {
                            int width = bitmap.getWidth() + i * screenWidth / 10;
                            int height = 2 * width;
                            // The picture keeps its ratio inside that box, as a code stretched in
                            // one direction does not decode.
                            float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                            // Math.max(1, ...) keeps each side at least one pixel for very small
                            // inputs.
                            Bitmap contentbitmap = BitmapUtils.scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)));
                            // 解析图片
                            int mWidth = contentbitmap.getWidth();
                            int mHeight = contentbitmap.getHeight();
                            int[] mData = new int[mWidth * mHeight];
                            contentbitmap.getPixels(mData, 0, mWidth, 0, 0, mWidth, mHeight);
                            RGBLuminanceSource source = new RGBLuminanceSource(mWidth, mHeight, mData);
                            BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(source));
                            // 扩展内容
                            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                            Result result = null;
                            try {
                                MultiFormatReader reader = new MultiFormatReader();
                                // A decode error is swallowed and leaves result null, so the loop
                                // moves on to the next size.
                                result = reader.decode(mBitmap, hints);
                            } catch (Exception e) {
                            } finally {
                                // The scaled copy is recycled after every attempt, whether it
                                // decoded or not; at the picture's own size it is the picture.
                                if (contentbitmap != bitmap) {
                                    contentbitmap.recycle();
                                }
                            }
                            if (result != null) {
                                // The source bitmap is recycled before a success returns; the
                                // line after the loop does the same after all attempts fail.
                                bitmap.recycle();
                                return result;
                            }
                        }
                        bitmap.recycle();
                        return new Result("", new byte[]{}, new ResultPoint[0], BarcodeFormat.QR_CODE);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Throwable {
                        // 解析完成
                        if (consumer != null) {
                            consumer.accept(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An exception thrown inside map, for example while scaling, arrives here and
                    // becomes the same empty result a failed decode gives.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // 解析失败
                        if (consumer != null) {
                            consumer.accept(new Result("", new byte[]{}, new ResultPoint[0], BarcodeFormat.QR_CODE));
                        }
                    }
                });
    }

    /**
     * 解析二维码文件，结果通过consumer返回
     */
    public static void decodeQrText(final Context context, final String path, final Consumer<Result> consumer) {
        // An empty path with a consumer gets the empty result at once, on the caller's thread.
        if (TextUtils.isEmpty(path) && consumer != null) {
            try {
                consumer.accept(new Result("", new byte[]{}, new ResultPoint[0], BarcodeFormat.QR_CODE));
            } catch (Throwable throwable) {
            }
            return;
        }

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The bounds passed are the screen width and twice that, the same 1:2 shape as the box
        // that decodeQrBitmap grows.
        Bitmap bitmap = BitmapUtils.decodeScaledFile(path, screenWidth, 2 * screenWidth);
        decodeQrBitmap(context, bitmap, consumer);
    }

    /**
     * 生成二维码图片
     */
    public static Bitmap createQrBitmap(final Context context, String title, String qrCode) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int paddingPx = DimensionUtils.dpToPx(context, 20.0F);
        return createTitledQrBitmap(context, title, qrCode, screenWidth, paddingPx, Color.WHITE);
    }

    /**
     * 生成二维码图片
     */
    public static Bitmap createTitledQrBitmap(final Context context, String title, String qrCode, int width, int padding, int bgColor) {
        // 配置文字Paint
        float fontSize = width / 25.0F;
        // Text size is a 25th of the width, 43.2 px for a 1080 px width. The text is bold and
        // centered on its x position.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        // The title uses the item text color on a white background and white on any other
        // background.
        textPaint.setColor(bgColor == Color.WHITE ? ContextCompat.getColor(context, R.color.easy_item_text) : Color.WHITE);
        // 获取文字高度
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float mTextHeight = fm.bottom - fm.top;

        // 二维码边长
        int codeWidth = width / 4;
        // 整个图片的宽高
        int mWidth = width;
        // The height stacks top padding, the code, the text line and bottom padding. The code side
        // is a quarter of the width, 270 px for 1080.
        int mHeight = (int) (2 * padding + codeWidth + mTextHeight);
        // 创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // 画布
        Canvas canvas = new Canvas(bitmap);
        // 绘制背景色
        canvas.drawColor(bgColor);
        // 画二维码
        float left = (width - codeWidth) / 2.0f;
        // The code is centered horizontally, with left = (1080 - 270) / 2 = 405 for a 1080 px
        // width, and it starts one padding below the top.
        float top = 0.0f + padding;
        try {
            Hashtable hints = new Hashtable();
            // A margin of 1 keeps the quiet zone around the code to one module, instead of ZXing's
            // default of four.
            hints.put(EncodeHintType.MARGIN, 1);
            Bitmap qrCodeBitmap = new BarcodeEncoder().encodeBitmap(qrCode, BarcodeFormat.QR_CODE, codeWidth, codeWidth, hints);
            canvas.drawBitmap(qrCodeBitmap, left, top, new Paint());
            /* 添加文字, 文字居中 */
            float x = width / 2.0f;
            // When the encoded bitmap is codeWidth tall, y = padding + codeWidth + textHeight
            // equals mHeight minus padding. That puts the title's baseline one padding above the
            // bottom edge.
            float y = qrCodeBitmap.getHeight() + padding + mTextHeight;
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.tips_long_press_to_scan);
            }
            canvas.drawText(title, x, y, textPaint);
            qrCodeBitmap.recycle();
        } catch (WriterException e) {
        }
        // If encoding throws a WriterException, the bitmap comes back with only the background
        // color, with no code and no title.
        return bitmap;
    }
}
