/*
 * A GridLayout that gives every child an equal share of the width, and of the height when the
 * height is exact, with fixed horizontal and vertical gaps between cells. onMeasure rewrites each
 * child's layout params with these sizes and with margins that put the gaps only between cells,
 * then lets GridLayout measure. dispatchDraw recomputes the same cell sizes from the final view
 * size and draws optional divider drawables into the gaps before the children are drawn over them.
 * Gap sizes and dividers come from the NsFillGridLayout_Layout attributes and default to 1 pixel.
 */
package com.dianping.horai.nextmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.dianping.horai.nextmodule.R;

public class FillGridLayout extends GridLayout {
    private int mSpaceingH = 1;
    private int mSpaceingV = 1;
    private Drawable mDividerHorizontal;
    private Drawable mDividerVertical;

    /**
     * Compared with each child's rowSpec in onMeasure; a child whose rowSpec equals it keeps
     * WRAP_CONTENT height instead of the cell height.
     */
    private static final Spec UNDEFINED = spec(Integer.MIN_VALUE);

    public FillGridLayout(Context context) {
        super(context);
    }

    public FillGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.NsFillGridLayout_Layout);
        mSpaceingH = (int) arr.getDimension(R.styleable.NsFillGridLayout_Layout_ns_gridlayout_item_spaceing_h, 1);
        mSpaceingV = (int) arr.getDimension(R.styleable.NsFillGridLayout_Layout_ns_gridlayout_item_spaceing_v, 1);
        mDividerHorizontal = arr.getDrawable(R.styleable.NsFillGridLayout_Layout_ns_gridlayout_divider_h);
        mDividerVertical = arr.getDrawable(R.styleable.NsFillGridLayout_Layout_ns_gridlayout_divider_v);
        arr.recycle();

        // Zero or negative gaps from XML are raised to 1; the setters apply no such floor.
        if (mSpaceingH <= 0) mSpaceingH = 1;
        if (mSpaceingV <= 0) mSpaceingV = 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        if (rowCount == 0 || columnCount == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        int paddingStart = getPaddingStart();
        int paddingEnd = getPaddingEnd();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Uses the same cell formula as onMeasure: with height 400, no padding, gap 1 and 4 rows,
        // each row is (400 - 3) / 4 = 99 pixels.
        int ivHeight = (getHeight() - paddingTop - paddingBottom - mSpaceingV * (rowCount - 1)) / rowCount;
        int ivWidth = (getWidth() - paddingStart - paddingEnd - mSpaceingH * (columnCount - 1)) / columnCount;

        // 绘制横线
        if (mDividerHorizontal != null) {
            for (int i = 1; i < rowCount; i++) {
                // Divider i sits in the gap below row i. With the numbers above, i = 1 gives top =
                // 1 * (1 + 99) - 1 = 99, so it covers pixels 99 to 100, between the first row (0
                // to 99) and the second row, which starts after its 1-pixel top margin.
                int top = paddingTop + i * (mSpaceingV + ivHeight) - mSpaceingV;
                Rect rect = new Rect(paddingStart, top, getWidth() - paddingStart - paddingEnd, top + mSpaceingV);
                mDividerHorizontal.setBounds(rect);
                mDividerHorizontal.draw(canvas);
                Log.d("---->", "top = " + top);
            }
        }
        // 绘制竖线
        if (mDividerVertical != null) {
            for (int i = 1; i < columnCount; i++) {
                int left = paddingStart + i * (mSpaceingH + ivWidth) - mSpaceingH;
                Rect rect = new Rect(left, paddingTop, left + mSpaceingH, getHeight() - paddingTop - paddingBottom);
                mDividerVertical.setBounds(rect);
                mDividerVertical.draw(canvas);
                Log.d("---->", "left = " + left);
            }
        }

        super.dispatchDraw(canvas);
    }

    public void setSpaceingH(int spaceingH) {
        mSpaceingH = spaceingH;
    }

    public void setSpaceingV(int spaceingV) {
        mSpaceingV = spaceingV;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the index of the last child; with no children the loop below does not run.
        int childCount = getChildCount() - 1;
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int columnCount = getColumnCount();
        int rowCount = getRowCount();
        if (rowCount == 0 || columnCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int spaceingH = mSpaceingH;

        int gridWidth = MeasureSpec.getSize(widthMeasureSpec);
        int gridHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingV;

        // Uses the spec size whatever its mode: width 300, no padding, 3 columns and gap 2 give
        // (300 - 4) / 3 = 98 pixels per column.
        int ivWidth = (gridWidth - paddingH - (columnCount - 1) * spaceingH) / columnCount;
        int ivHeight = LayoutParams.WRAP_CONTENT;
        // Rows get a fixed height only for an exact height spec; otherwise the children stay
        // WRAP_CONTENT.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            ivHeight = (gridHeight - mSpaceingV * (rowCount - 1)) / rowCount;
        }

        for (int i = childCount; i >= 0; i--) {
            View v = getChildAt(i);
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.width = ivWidth;

            if (!UNDEFINED.equals(params.rowSpec)) {
                params.height = ivHeight;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Row and column are derived from the child index, row by row, so the margins match
            // only if the children fill the cells in that order.
            int col = i % columnCount;
            int row = i / columnCount;

            int marginR = 0;
            int marginT = 0;

            // Right margins on every column except the last, and top margins on every row except
            // the first, put the gaps strictly between cells with none at the edges.
            if (col != columnCount - 1) {
                marginR = spaceingH;
            }

            if (row != 0) {
                marginT = mSpaceingV;
            }

            params.setMargins(0, marginT, marginR, 0);
            v.setLayoutParams(params);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
