/*
 * Draws a text range on a filled rounded background, with the text inset by the padding and drawn
 * in white unless another color is given. getSize measures the text and stores the width, and draw
 * then uses that stored width for the box. This means getSize must run for the same text before
 * draw.
 */
package com.dalviria.easyandroid.common.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class RoundBackgroundSpan extends ReplacementSpan {
    public RoundBackgroundSpan(int padding, int backgroundColor) {
        this(padding, backgroundColor, Color.parseColor("#ffffff"));
    }

    public RoundBackgroundSpan(int padding, int backgroundColor, int textColor) {
        this.padding = padding;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    private int padding;
    private int backgroundColor;
    private int textColor;
    private int width;

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The style is not set here, so the box is filled only if the incoming paint already uses
        // a fill style.
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(x, paint.ascent() + y, x + width, paint.descent() + y);

        // The padding also serves as the corner radius. The box spans from the font's ascent to
        // its descent around the baseline.
        canvas.drawRoundRect(rectF, padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }


    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 30px with padding 4 gives a width of 38.
        width = (int) (paint.measureText(text, start, end) + padding * 2);
        return width;
    }
}
