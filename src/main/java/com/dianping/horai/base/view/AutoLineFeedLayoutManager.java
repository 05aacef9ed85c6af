/*
 * Lays RecyclerView items out left to right, wrapping to a new row when an item would pass the
 * view's width, and scrolls the rows vertically. On every pass, fill measures and places all
 * adapter items shifted up by mVerticalOffset and records the content height in mTotalHeight.
 * scrollVerticallyBy clamps the requested distance against that height, shifts the offset and
 * calls fill again.
 */
package com.dianping.horai.base.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Height of all rows plus 10 px, never less than the visible space. It is set by fill and used
     * as the scroll limit.
     */
    private int mTotalHeight;
    /**
     * How far the content is scrolled, from 0 to mTotalHeight minus the visible space. fill
     * subtracts it from every top.
     */
    private int mVerticalOffset;

    public AutoLineFeedLayoutManager() {
        //实现wrap_content
        setAutoMeasureEnabled(true);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //如果有十个item,每个20dp,现在可用高度为100dp,所以可滑动（也就是只有一部分在展示）的距离为200-100
        detachAndScrapAttachedViews(recycler);

        // If offset is 50 and dy is -80, the result is -50, which lands at the top. With total
        // 300, visible 100 and offset 150, dy 100 becomes 50, so the offset stops at 200.
        int realOffset = dy;
        if ((mVerticalOffset + realOffset) < 0) {
            realOffset = -mVerticalOffset;
        } else if (mVerticalOffset + realOffset > mTotalHeight - getVerticalSpace()) {
            realOffset = mTotalHeight - mVerticalOffset - getVerticalSpace();
        }
        //平移container内的item
        offsetChildrenVertical(-realOffset);
        // Returning the distance actually moved, rather than dy, tells RecyclerView when an edge
        // has been reached.
        mVerticalOffset += realOffset;
        // Children were scrapped above, so fill lays out every item again at the new offset.
        fill(recycler, state);

        return realOffset;
    }

    //对RecyclerView的子View进行测量和布局，mTotalHeight用于记录当前内容的高度，布局时减去mVerticalOffset以体现滚动距离
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int left = 0;
        int totalHeight = 0;
        int top = 0;
        int maxHeight = 0;
        // Every item is added and laid out, whether visible or not.
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            //将View加入RecyclerView
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;

            left += width;

            // left is this item's right edge including margins; the item stays in the current row
            // while left fits the width. With width 300 and items 120 wide, the first two end at
            // 120 and 240, and the third would end at 360, so it wraps.
            if (left <= getWidth()) {
                //摆放view
                layoutDecorated(view,
                        lp.leftMargin + (left - width), top + lp.topMargin - mVerticalOffset,
                        left - lp.rightMargin, top + height - lp.bottomMargin - mVerticalOffset);
                maxHeight = Math.max(maxHeight, height);
                totalHeight = top + maxHeight;
            } else {
                //换行
                if (maxHeight == 0) {
                    maxHeight = height;
                }
                top += maxHeight;
                layoutDecorated(view,
                        lp.leftMargin, top + lp.topMargin - mVerticalOffset,
                        width - lp.rightMargin, top + height - lp.bottomMargin - mVerticalOffset);

                // The wrapped item opens the new row, so its width and height start the next row's
                // running values.
                left = width;
                maxHeight = height;
                totalHeight = top + maxHeight;
            }
        }

        // Adds 10 px of space below the last row.
        totalHeight += 10;

        // Content shorter than the visible space is raised to it, which makes the scroll range 0.
        mTotalHeight = Math.max(totalHeight, getVerticalSpace());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() > 0) {
            measureChildWithMargins(recycler.getViewForPosition(0), 0, 0);
        }
        fill(recycler, state);
    }

    //获取除去上下padding后的垂直空间
    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
