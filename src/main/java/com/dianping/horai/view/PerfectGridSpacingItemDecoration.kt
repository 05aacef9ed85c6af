package com.dianping.horai.view

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Equal gaps of spacing pixels between the cells of a grid, none on the outer edges; every
 * column keeps the same width. Uses the span index of a GridLayoutManager when there is one.
 */
class PerfectGridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return
        }
        val params = view.layoutParams
        val column = if (params is GridLayoutManager.LayoutParams) params.spanIndex else position % spanCount
        val row = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanGroupIndex(position, spanCount)
                ?: position / spanCount
        // Each cell gives up the same total, so all columns stay equal.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        outRect.top = if (row > 0) spacing else 0
        outRect.bottom = 0
    }
}
