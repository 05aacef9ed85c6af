/*
 * Adds even spacing between grid cells by splitting a fixed spacing across each cell's left and
 * right offsets based on its column, and adding space above rows after the first.
 */
package com.dianping.horai.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // 获取item位置
        val column = position % spanCount // 获取列索引（0到spanCount-1）

        if (includeEdge) {
            // With 3 spans and spacing 30, columns 0, 1 and 2 get left/right of 30/10, 20/20 and
            // 10/30. Each cell gives up 40, so all columns keep equal width.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            if (position < spanCount) { // top items
                outRect.top = spacing
            }
            outRect.bottom = spacing // bottom items
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0, so each cell gives up 20.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (column == 0) { // left items
                outRect.left = 0
            }
            if (column == spanCount - 1) { // right items
                outRect.right = 0
            }
            if (position >= spanCount) { // items below the first row
                outRect.top = spacing
            }
            outRect.bottom = 0 // bottom items
        }
    }
}
