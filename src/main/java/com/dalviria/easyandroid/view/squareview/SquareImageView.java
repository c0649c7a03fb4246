package com.dalviria.easyandroid.view.squareview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width: square unless setRatio gives another
 * width:height ratio.
 */
public class SquareImageView extends AppCompatImageView {

    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public SquareImageView(@NonNull Context context) {
        super(context);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width:height ratio, e.g. (750, 500) makes a 300 px wide view 200 px tall. Values of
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
        // The superclass measure fixes the width. Its height is then replaced by width times the
        // ratio, so heightMeasureSpec is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // long keeps width × ratioHeight from overflowing int before the division. E.g. 300 × 500
        // / 750 = 200.
        setMeasuredDimension(width, (int) ((long) width * ratioHeight / ratioWidth));
    }
}
