/*
 * Draws thin divider rectangles over a RecyclerView's visible children, all with one paint whose
 * color comes from a resource. Each pass walks the children on screen and looks up each child's
 * layout position. The child at position 0 gets a full-width line at the list's top edge plus an
 * inset line under its bottom. Every other child gets only the inset line under its bottom. Insets
 * are 8dp from each side of the parent's width.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

public class DeviceListDivider extends RecyclerView.ItemDecoration {

    /**
     * One paint is reused for every rectangle; only its color is set, once, in the constructor.
     */
    Paint dividerPaint;

    Context context;

    public DeviceListDivider(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.color_e9e9e9));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount(); //获取屏幕上显示的view数量

        if (childCount < 1) {
            return;
        }

        // The margins are recomputed on each pass from the current display metrics and parent
        // width. For example, a 1080px-wide parent at density 3 gives a left edge of 24px and a
        // right edge of 1056px.
        float leftMargin = Utils.dp2px(8, context.getResources().getDisplayMetrics());
        float rightMargin = parent.getWidth() - Utils.dp2px(8, context.getResources().getDisplayMetrics());

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(view);

            if (position == 0) {
                float top = 0;
                // Lines are 0.5dp thick, so at density 2 the rectangle is 1px tall. The top line
                // sits at y=0, so it appears only while position 0 is among the laid-out children.
                float bottom = top + Utils.dp2px(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(0, top, parent.getWidth(), bottom, dividerPaint);

                float left = leftMargin;
                float right = rightMargin;
                float top1 = view.getBottom();
                float bottom1 = top1 + Utils.dp2px(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(left, top1, right, bottom1, dividerPaint);
            } else if (position == 0) {
                float top = view.getBottom();
                float bottom = top + Utils.dp2px(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(0, top, parent.getWidth(), bottom, dividerPaint);
            } else {
                float left = leftMargin;
                float right = rightMargin;
                float top = view.getBottom();
                float bottom = top + Utils.dp2px(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
