/*
 * Draws a text range inside a rounded outline box, with the text inset by the padding. The
 * framework calls getSize first, which measures the text and stores the box width. draw then
 * reuses that stored width, so the two methods share the width field, and draw depends on getSize
 * having run for the same text.
 */
package com.dalviria.easyandroid.common.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class OutlineRoundSpan extends ReplacementSpan {
    public OutlineRoundSpan(int padding, int strokeColor) {
        this(padding, strokeColor, strokeColor);
    }

    public OutlineRoundSpan(int padding, int strokeColor, int textColor) {
        this.padding = padding;
        this.strokeColor = strokeColor;
        this.textColor = textColor;
    }

    private int padding;
    private int strokeColor;
    private int textColor;
    private int width;

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The shared Paint is switched to stroke for the box and back to fill for the text, and it
        // keeps the text color and fill style after this call.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        // The box runs from the font's ascent to its descent around baseline y, not from the
        // line's top to its bottom.
        RectF rectF = new RectF(x, paint.ascent() + y, x + width, paint.descent() + y);

        // The padding also serves as the corner radius.
        canvas.drawRoundRect(rectF, padding, padding, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }


    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 40px with padding 6 gives a width of 52. fm is left
        // unchanged, so line height is not affected.
        width = (int) (paint.measureText(text, start, end) + padding * 2);
        return width;
    }
}
