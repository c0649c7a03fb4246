/*
 * Rotates a view about a vertical axis through a given centre point as the animation progresses,
 * pushing it furthest along the z axis at the halfway mark. The Camera is built in initialize,
 * which the animation framework calls before applyTransformation. Each frame first reports its
 * progress to an optional UpdateListener.
 */
package com.dalviria.easyandroid.util.res;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 翻转动画.
 */
public class FlipAnimation extends Animation {
    public static final boolean antiAliasEnabled = false;
    public static final boolean ditherEnabled = true;
    public static final boolean filterEnabled = false;
    public static final float DEPTH_Z = 310;

    public static final long DEFAULT_DURATION = 800;

    /**
     * 中心点x坐标.
     */
    private final float centerX;
    /**
     * 中心点y坐标.
     */
    private final float centerY;
    private final boolean reverse;
    private Camera camera;

    private UpdateListener listener;


    public FlipAnimation(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;

        setDuration(DEFAULT_DURATION);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float percentage, Transformation transformation) {
        if (listener != null) listener.onUpdate(percentage);

        final Matrix matrix = transformation.getMatrix();
        float from = 0.0f; // 开始角度
        float to = 180.0f; // 结束角度
        if (reverse) {
            from = 0.0f;
            to = 180.0f;
        } else if (reverse) {
            from = 0.0f;
            to = 0.0f;
        } else {
            from = 360.0f;
            to = 180.0f;
        }

        // 获取当前角度
        float degrees = from + (to - from) * percentage;
        // Past the halfway point the angle is shifted by 180 degrees so the far side is not drawn
        // mirrored. With reverse at progress 0.75, the angle of 135 becomes -45.
        boolean in = percentage > 0.5f;
        if (in) degrees = degrees - 180.0f;

        // Depth rises linearly from 0 to 155 at progress 0.5 and falls back to 0 at the end.
        float depthZ = DEPTH_Z * (0.5f - Math.abs(percentage - 0.5f));

        camera.save();
        camera.translate(0.0f, 0.0f, depthZ);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the centre to the origin before the rotation and back after it makes the turn
        // pivot on (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    /**
     * 动画变化过程中的接口回调.
     */
    public interface UpdateListener {
        void onUpdate(float percentage);
    }
}
