package com.dalviria.easyandroid.view.squareview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * RelativeLayout whose height follows its width: square unless setRatio gives another
 * width:height ratio.
 */
public class SquareRelativeLayout extends RelativeLayout {

    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public SquareRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public SquareRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width:height ratio, e.g. (5, 2) makes a 500 px wide layout 200 px tall. Values of
     * 0 or less are ignored.
     */
    public void setRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec, not from a measured width, so the height is known before the
        // children are measured.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // long keeps width × ratioHeight from overflowing int before the division.
        int height = (int) ((long) width * ratioHeight / ratioWidth);
        // EXACTLY makes the layout and its children measure against the derived height, whatever
        // the parent asked for. E.g. 500 × 2 / 5 = 200.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
