/*
 * Draws its text range scaled by a relative size, with an optional rounded filled background and
 * an optional rounded outline. getSize measures the scaled text plus padding on each side and
 * stores the width in size, which draw reads for the rectangles, so getSize must run before draw.
 * A color of 0 turns the background or the outline off.
 */
package com.sankuai.ng.common.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import com.sankuai.ng.common.utils.tag.TextStyle;

/**
 * 文本背景绘制BackgroundColorSpan
 */
public class StrokeBackgroundColorSpan extends ReplacementSpan {
    private int    strikeColor;
    private int    textColor;
    private int    bgColor;
    private int    radius;
    private int    strikeWidth;
    /**
     * Width in px from the latest getSize call, shared with draw; one instance used in two places
     * keeps only the last width.
     */
    private int    size;
    /**
     * Text scale relative to the paint's size; 1 leaves the size unchanged.
     */
    private float  mRelativeSize;

    public StrokeBackgroundColorSpan(TextStyle textStyle) {
        this(textStyle.getStrikeColor(), textStyle.getTextColor(), textStyle.getBgColor(), textStyle.getRadius(), textStyle.getStrikeWidth(), textStyle.getRelativeSize());
    }

    public StrokeBackgroundColorSpan(int strikeColor, int textColor, int radius, int strikeWidth, float relativeSize) {
        // bgColor 0 means no background fill.
        this(strikeColor, textColor, 0, radius, strikeWidth, relativeSize);
    }

    public StrokeBackgroundColorSpan(int strikeColor, int textColor, int bgColor,  int radius,
            int strikeWidth, float relativeSize) {
        this.strikeColor = strikeColor;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.strikeWidth = strikeWidth;
        this.radius = radius;
        this.mRelativeSize = relativeSize;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
            int start, int end, Paint.FontMetricsInt fm) {
        // Example: paint at 40px with relative size 0.8 measures the text at 32px; offset is |32 ×
        // 0.2| = 6.4, so size is width + 12.8 + 0.5, truncated.
        float paintSize = getPaintSize(paint.getTextSize());
        float textSize = paint.getTextSize();
        paint.setTextSize(paintSize);
        size = (int) (paint.measureText(text, start, end) + getOffset(paintSize) * 2 + 0.5);

        // The paint is shared with the layout, so its text size is restored.
        paint.setTextSize(textSize);
        return size;
    }

    private float getOffset(float textSize) {
        // Padding on each side; abs keeps it positive when the relative size is above 1.
        return Math.abs(textSize * (1f - mRelativeSize));
    }

    private float getPaintSize(float textSize) {
        // Values within 0.000005 of 1 count as exactly 1 and leave the size unchanged.
        return (Math.abs(mRelativeSize - 1) > 0.000005f) ? textSize * mRelativeSize : textSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
            int top, int y, int bottom, @NonNull Paint paint) {

        //绘制背景
        if(bgColor != 0) {
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // The fill sits 1px inside the outline at top and bottom and 1px to the right; its
            // height comes from the paint's unscaled ascent and descent.
            final float left = x + 1;
            final float right = x + size + 1;
            final float t = y + paint.ascent() + 1;
            final float b = y + paint.descent() - 1;
            RectF rectF = new RectF(left, t, right, b);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        //绘制边框
        if(strikeColor != 0) {
            paint.setColor(strikeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strikeWidth);
            paint.setAntiAlias(true);

            final float left = x;
            // The outline is 2px wider than the measured size.
            final float right = x + size + 2;
            final float t = y + paint.ascent();
            final float b = y + paint.descent();
            RectF rectF = new RectF(left, t, right, b);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }

        //绘制文字
        Paint p = new Paint();
        p.setColor(textColor);
        p.setFakeBoldText(false);
        p.setAntiAlias(true);
        p.setTextSize(paint.getTextSize());
        float newSize = getPaintSize(p.getTextSize());
        p.setTextSize(newSize);
        float offset = getOffset(newSize);

        // Text starts offset + 1.5, truncated, to the right of x, and the baseline rises by
        // offset/2, truncated. Example: offset 6.4 gives 7px right and 3px up.
        int offsetInt = (int) (offset + 1.5);
        canvas.drawText(text.toString(), start, end, offsetInt + x, y - (int)(offset / 2f), p);
    }

}
