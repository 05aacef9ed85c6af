/*
 * Clips its children to a rounded rectangle that covers the whole view, with each corner's radius
 * read from XML attributes. A positive cornerRadius overrides all four per-corner values.
 * Otherwise each corner uses its own attribute, which defaults to 0 and gives a square corner. The
 * clip path is rebuilt from the current width and height on every dispatchDraw, so size changes
 * need no extra bookkeeping.
 */
package com.meituan.android.yoda.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.android.yoda.R;

public class RoundRectFrameLayout extends FrameLayout {
    private float leftTopRadius = 0f;
    private float rightTopRadius = 0f;
    private float leftBottomRadius = 0f;
    private float rightBottomRadius = 0f;
    private float cornerRadius = 0f;


    public RoundRectFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RoundRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectFrameLayout);
        cornerRadius = a.getDimension(R.styleable.RoundRectFrameLayout_cornerRadius, 0f);

        leftTopRadius = a.getDimension(R.styleable.RoundRectFrameLayout_leftTopRadius, 0f);
        leftBottomRadius = a.getDimension(R.styleable.RoundRectFrameLayout_leftBottomRadius, 0f);
        rightTopRadius = a.getDimension(R.styleable.RoundRectFrameLayout_rightTopRadius, 0f);
        rightBottomRadius = a.getDimension(R.styleable.RoundRectFrameLayout_rightBottomRadius, 0f);

        // For example, cornerRadius 8dp with leftTopRadius 20dp gives 8dp on all four corners,
        // because the shared value wins whenever it is above zero.
        if (cornerRadius > 0f) {
            leftTopRadius = rightTopRadius = leftBottomRadius = rightBottomRadius = cornerRadius;
        }
        a.recycle();
    }

    Path path = new Path();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // addRoundRect takes x,y radius pairs clockwise from the top-left corner, then top-right,
        // bottom-right and bottom-left. Each radius is repeated so every corner is circular.
        float[] radii = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // The path is reused across draws, so it is reset here to keep earlier shapes from piling
        // up in the clip.
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
