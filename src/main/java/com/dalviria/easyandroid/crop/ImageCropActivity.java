/*
 * Lets the user pick a rectangle of a picture and writes that part to a file. onCreate decodes the
 * input with a size limit, works out the frame ratio from the extras, and hands the picture and
 * ratio to the nested CropView. The view keeps the frame in bitmap pixels and updates it from
 * touches. On Done, cropAndSave asks the view for a clamped integer rectangle, cuts the bitmap
 * and, if asked, scales it, then writes it and returns the path. The activity and the view share
 * the one decoded bitmap.
 */
package com.dalviria.easyandroid.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片裁剪界面
 * <p>
 * Extras: {@link #EXTRA_INPUT} the picture's path; optional {@link #EXTRA_OUTPUT} the path to
 * write (default a new file in CacheDir.getImgDir), {@link #EXTRA_ASPECT_X}/{@link #EXTRA_ASPECT_Y}
 * a fixed ratio of the crop frame, {@link #EXTRA_OUTPUT_X}/{@link #EXTRA_OUTPUT_Y} the size in
 * pixels of the written picture (the frame then keeps that ratio). The frame is moved by dragging
 * inside it and resized by dragging a corner. Done writes the picture (PNG for a ".png" path,
 * JPEG otherwise) and returns RESULT_OK with the path in {@link #EXTRA_OUTPUT}.
 */
public class ImageCropActivity extends AppCompatActivity {

    /**
     * Intent keys; ImageCropper fills EXTRA_INPUT, and the same EXTRA_OUTPUT key carries the
     * written path back in the result.
     */
    public static final String EXTRA_INPUT = "input";
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";

    /**
     * 解码图片的最大边长
     */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * The picture as decoded, shared with cropView; crop coordinates refer to this bitmap's
     * pixels, which can differ from the file's when decoding scales it down.
     */
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop_activity);
        setTitle(R.string.crop_image_title);

        String input = getIntent().getStringExtra(EXTRA_INPUT);
        // An empty path and a failed decode both end the screen with RESULT_CANCELED after a
        // toast, before any view is built.
        bitmap = TextUtils.isEmpty(input) ? null : BitmapUtils.decodeScaledFile(input, MAX_DECODE_SIZE, MAX_DECODE_SIZE);
        if (bitmap == null) {
            ToastUtils.showToast(this, R.string.crop_image_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A missing extra reads as 0, and later checks treat any value of 0 or less as not set.
        int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        int outputX = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
        int outputY = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
        // An asked output size fixes the frame's ratio, so the picture is not stretched
        if ((aspectX <= 0 || aspectY <= 0) && outputX > 0 && outputY > 0) {
            // Example: outputX 300 and outputY 200 with no aspect give a 3:2 frame, and
            // cropAndSave later scales the cut to exactly 300x200.
            aspectX = outputX;
            aspectY = outputY;
        }

        cropView = new CropView(this);
        // The view is not laid out yet, so its size is zero; updateImageRect returns early here
        // and places the picture later, from onSizeChanged.
        cropView.setBitmap(bitmap, aspectX, aspectY);
        ((FrameLayout) findViewById(R.id.crop_image_container)).addView(cropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    /**
     * 裁剪并保存，成功后返回路径
     */
    private void cropAndSave() {
        Rect rect = cropView.getCropRect();
        // getCropRect has already clamped the rectangle to the bitmap and made it at least one
        // pixel each way before createBitmap uses it.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        int outputX = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
        int outputY = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
        // createScaledBitmap with filtering resizes to exactly outputX by outputY; when the cut
        // already has that size, this extra copy is skipped.
        if (outputX > 0 && outputY > 0 && (cropped.getWidth() != outputX || cropped.getHeight() != outputY)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        if (TextUtils.isEmpty(output)) {
            // The name carries the current time in ms, so successive crops get distinct names, and
            // it ends in .jpg, so the picture is written as JPEG.
            output = CacheDir.getImgDir(this) + File.separator + "crop_" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(output);
        // Creates any missing parent folders; if that fails, opening the stream throws an
        // IOException, which is caught below.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        boolean saved = false;
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the path's extension, case-insensitively; quality 90 only affects
            // JPEG, since PNG is lossless.
            saved = cropped.compress(output.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.error(e, e.getMessage());
        }
        // A false return from compress and a caught exception both leave saved false, so the
        // screen stays open and Done can be pressed again.
        if (!saved) {
            ToastUtils.showToast(this, R.string.crop_image_failed);
            return;
        }
        // The absolute path is returned even when the caller passed a relative one.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, file.getAbsolutePath()));
        finish();
    }

    /**
     * Shows the picture fitted in the view with the crop frame over it. The frame is kept in the
     * picture's own pixels, so the crop does not depend on the view's size.
     */
    static class CropView extends View {
        /**
         * Drag modes are chosen at ACTION_DOWN and kept until the finger lifts: none, moving the
         * whole frame, or resizing from one corner.
         */
        private static final int MODE_NONE = 0;
        private static final int MODE_MOVE = 1;
        private static final int MODE_CORNER = 2;

        private Bitmap bitmap;
        private int aspectX;
        private int aspectY;
        // 裁剪框，图片坐标
        private final RectF crop = new RectF();
        // 图片显示区域，View坐标
        private final RectF imageRect = new RectF();
        /**
         * View pixels per bitmap pixel; touch deltas are divided by it to turn them into bitmap
         * units.
         */
        private float scale = 1.0f;

        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 24 dp in pixels: the half-size of the square hit area around each corner, and also the
         * smallest frame edge in view pixels.
         */
        private final float touchRadius;

        private int mode = MODE_NONE;
        /**
         * Which corner is being dragged; the edges it names move, and the opposite edges stay
         * fixed as anchors.
         */
        private boolean cornerLeft;
        private boolean cornerTop;
        /**
         * Last touch position in view pixels, so each MOVE applies only the change since the
         * previous event.
         */
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            maskPaint.setColor(ContextCompat.getColor(context, R.color.crop_image_mask));
            framePaint.setColor(ContextCompat.getColor(context, R.color.crop_image_frame));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            touchRadius = 24 * context.getResources().getDisplayMetrics().density;
        }

        /**
         * A ratio of 0 leaves the frame free; the frame starts centred, as large as the ratio
         * allows, or at 80% of the picture when free.
         */
        void setBitmap(Bitmap bitmap, int aspectX, int aspectY) {
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float cw;
            float ch;
            if (aspectX > 0 && aspectY > 0) {
                // Example: a 1000x500 picture with ratio 1:1 compares 1000 > 500, so the frame
                // takes the full height of 500 and a width of 500; a 500x1000 picture takes the
                // full width instead.
                if (w * aspectY > h * aspectX) {
                    ch = h;
                    cw = h * aspectX / aspectY;
                } else {
                    cw = w;
                    ch = w * aspectY / aspectX;
                }
            } else {
                cw = w * 0.8f;
                ch = h * 0.8f;
            }
            // Centres the frame; for a 1000x500 picture with a 500x500 frame this gives left 250,
            // top 0, right 750, bottom 500.
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            updateImageRect();
            invalidate();
        }

        /**
         * 裁剪区域，图片坐标
         */
        Rect getCropRect() {
            // Rounds the float frame to whole pixels, clamps it to the bitmap and forces right
            // past left and bottom past top; for example, left 99.6 and right 99.7 give left 100
            // and right 101.
            int left = Math.max(0, Math.round(crop.left));
            int top = Math.max(0, Math.round(crop.top));
            int right = Math.min(bitmap.getWidth(), Math.max(left + 1, Math.round(crop.right)));
            int bottom = Math.min(bitmap.getHeight(), Math.max(top + 1, Math.round(crop.bottom)));
            return new Rect(left, top, right, bottom);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recomputes the fit whenever the view is resized; crop is held in bitmap pixels and
            // needs no change.
            updateImageRect();
        }

        private void updateImageRect() {
            if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            // Fit-inside scale: a 2000x1000 picture in a 1000x1500 view takes min(0.5, 1.5) = 0.5,
            // so it shows at 1000x500, with imageRect.top at 500 and 500 pixels left below it.
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float dw = bitmap.getWidth() * scale;
            float dh = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        }

        /**
         * Maps a rectangle from bitmap pixels to view pixels by scaling it and shifting it by
         * imageRect's corner; the touch code reverses this only for deltas.
         */
        private RectF toView(RectF r) {
            return new RectF(imageRect.left + r.left * scale, imageRect.top + r.top * scale,
                    imageRect.left + r.right * scale, imageRect.top + r.bottom * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            // After the bitmap, four mask bands cover the picture outside the frame: full width
            // above and below it, and the strips to its left and right between those bands, so no
            // area is darkened twice.
            canvas.drawBitmap(bitmap, null, imageRect, null);
            RectF frame = toView(crop);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, maskPaint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, maskPaint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Corners are tested first, in the order top-left, top-right, bottom-left,
                    // bottom-right, so a touch near a corner resizes even when it also lies inside
                    // the frame.
                    RectF frame = toView(crop);
                    mode = MODE_NONE;
                    for (int i = 0; i < 4; i++) {
                        boolean left = i % 2 == 0;
                        boolean top = i < 2;
                        float cx = left ? frame.left : frame.right;
                        float cy = top ? frame.top : frame.bottom;
                        if (Math.abs(x - cx) <= touchRadius && Math.abs(y - cy) <= touchRadius) {
                            mode = MODE_CORNER;
                            cornerLeft = left;
                            cornerTop = top;
                            break;
                        }
                    }
                    if (mode == MODE_NONE && frame.contains(x, y)) {
                        mode = MODE_MOVE;
                    }
                    lastX = x;
                    lastY = y;
                    // Returning false for a touch outside the frame and its corners means the view
                    // gets no further events of that gesture.
                    return mode != MODE_NONE;
                case MotionEvent.ACTION_MOVE:
                    // Converts the finger's movement to bitmap pixels; at scale 0.5, 10 view
                    // pixels move the frame 20 bitmap pixels.
                    float dx = (x - lastX) / scale;
                    float dy = (y - lastY) / scale;
                    lastX = x;
                    lastY = y;
                    if (mode == MODE_MOVE) {
                        move(dx, dy);
                    } else if (mode == MODE_CORNER) {
                        resize(dx, dy);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    return true;
                default:
                    return true;
            }
        }

        private void move(float dx, float dy) {
            // Clamps the shift so the frame stays inside the bitmap; with left at 30, a dx of -50
            // becomes -30.
            dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
            crop.offset(dx, dy);
        }

        /**
         * The dragged corner moves, the opposite one stays; with a ratio the height follows the
         * width.
         */
        private void resize(float dx, float dy) {
            // The fixed corner is opposite the dragged one; maxW and maxH are the room from it to
            // the bitmap's edge in the drag direction.
            float anchorX = cornerLeft ? crop.right : crop.left;
            float anchorY = cornerTop ? crop.bottom : crop.top;
            float maxW = cornerLeft ? anchorX : bitmap.getWidth() - anchorX;
            float maxH = cornerTop ? anchorY : bitmap.getHeight() - anchorY;
            // The smallest size is the corner hit radius in bitmap pixels, capped by the picture's
            // shorter side.
            float minSize = Math.min(touchRadius / scale, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            float newW = crop.width() + (cornerLeft ? -dx : dx);
            float newH;
            if (aspectX > 0 && aspectY > 0) {
                // With a ratio, the width is limited so that the derived height also fits; maxW
                // 400 and maxH 300 with ratio 1:1 give maxW 300.
                maxW = Math.min(maxW, maxH * aspectX / aspectY);
                // Math.min(minSize, maxW) lets the floor give way when less room than minSize is
                // left, so newW never exceeds maxW.
                newW = Math.max(Math.min(minSize, maxW), Math.min(newW, maxW));
                newH = newW * aspectY / aspectX;
            } else {
                newH = crop.height() + (cornerTop ? -dy : dy);
                newW = Math.max(Math.min(minSize, maxW), Math.min(newW, maxW));
                newH = Math.max(Math.min(minSize, maxH), Math.min(newH, maxH));
            }
            // Rebuilds the frame from the anchor, so on a left or top drag the moving edge lands
            // at the anchor minus the new size.
            crop.set(cornerLeft ? anchorX - newW : anchorX, cornerTop ? anchorY - newH : anchorY,
                    cornerLeft ? anchorX : anchorX + newW, cornerTop ? anchorY : anchorY + newH);
        }
    }
}
