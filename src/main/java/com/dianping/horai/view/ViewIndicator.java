/*
 * Draws a horizontal, centred row of equal round dots and colours the dot at currentIndex
 * differently from the rest. setIndicatorViewNum rebuilds the dots with the marginLeft set
 * beforehand, and setCurrentIndex moves the highlight; both end in refresh, which repaints every
 * dot.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots under a pager: one dot a page, the current page's dot highlighted.
 */
public class ViewIndicator extends LinearLayout {
    private static final int COLOR_CURRENT = Color.parseColor("#FF6633");
    private static final int COLOR_OTHER = Color.parseColor("#CCCCCC");

    private int marginLeft;
    /**
     * Index of the highlighted dot; setCurrentIndex accepts any value, and an index outside
     * 0..count-1 leaves no dot highlighted.
     */
    private int currentIndex;

    public ViewIndicator(Context context) {
        super(context);
        init();
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Space in pixels between two dots; applies to dots made afterwards.
     */
    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setIndicatorViewNum(int num) {
        removeAllViews();
        // Dots are 8 dp square, converted to pixels: at density 2.0 this is 16 px.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < num; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // The first dot gets no left margin, so spacing falls only between dots.
            if (i > 0) {
                params.leftMargin = marginLeft;
            }
            addView(dot, params);
        }
        // When the row shrinks below the old index, the highlight returns to the first dot.
        if (currentIndex >= num) {
            currentIndex = 0;
        }
        refresh();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == currentIndex ? COLOR_CURRENT : COLOR_OTHER);
            getChildAt(i).setBackground(drawable);
        }
    }
}
