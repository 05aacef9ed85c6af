/*
 * Draws an image clipped to a circle whose diameter is the smaller of the view's width and height,
 * placed against the top-left corner.
 */
package com.dianping.horai.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {

    private float radius;
    private Path path = new Path();
    private int width;
    private int height;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        // The radius is recomputed on each layout: a 200x120 view gives 60, with the circle
        // centred at (60,60).
        radius = Math.min(width, height) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped until layout has produced a positive size: when both sides are 0,
        // the radius is 0 and this test fails.
        if (width > radius && height > radius) {
            path.reset();
            path.addCircle(radius, radius, radius, Path.Direction.CW);
            // The clip is set before super.onDraw so the image drawing is limited to the circle.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
