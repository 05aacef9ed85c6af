/*
 * getItemOffsets reserves the gaps for each cell and onDraw paints lines into those gaps, both
 * using the same two widths and the shared paint. The offsets assume each cell takes one span,
 * because column and row come from the adapter position and the span count.
 */
package com.dianping.horai.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Grid lines between the cells of a grid: vertical lines horizontalWidth pixels wide, horizontal
 * lines verticalWidth pixels high, in color; with includeEdge also around the outside.
 */
class GridItemDecoration(
        private val horizontalWidth: Int,
        private val verticalWidth: Int,
        color: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    /**
     * A layout manager other than GridLayoutManager counts as one column, so every cell is its own
     * row.
     */
    private fun spanCount(parent: RecyclerView): Int = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val spanCount = spanCount(parent)
        val column = position % spanCount
        val row = position / spanCount
        outRect.left = if (includeEdge && column == 0) horizontalWidth else 0
        // The right gap is left only between columns unless includeEdge is set; with 3 spans and
        // no edge, column 2 gets 0.
        outRect.right = if (column < spanCount - 1 || includeEdge) horizontalWidth else 0
        outRect.top = if (includeEdge && row == 0) verticalWidth else 0
        outRect.bottom = verticalWidth
        // Without edges the last row has no bottom gap: with 7 items and 3 spans, lastRow is (7 -
        // 1) / 3 = 2, so only position 6 loses its bottom line.
        if (!includeEdge) {
            val itemCount = parent.adapter?.itemCount ?: 0
            val lastRow = (itemCount - 1) / spanCount
            if (row == lastRow) {
                outRect.bottom = 0
            }
        }
    }

    /**
     * Draws only for the children on screen, at their current bounds plus margins, so each line
     * falls into a gap that getItemOffsets reserved. Each cell paints its own bottom and right
     * lines, and neighbouring lines meet where the two gaps cross.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.left - params.leftMargin
            val right = child.right + params.rightMargin
            val top = child.top - params.topMargin
            val bottom = child.bottom + params.bottomMargin
            // Line below the cell, reaching under the vertical line to its right.
            c.drawRect(left.toFloat(), bottom.toFloat(), (right + horizontalWidth).toFloat(), (bottom + verticalWidth).toFloat(), paint)
            // Line right of the cell.
            c.drawRect(right.toFloat(), top.toFloat(), (right + horizontalWidth).toFloat(), bottom.toFloat(), paint)
            // With edges, the top and left lines are drawn as well, stretched to the corners;
            // inner cells paint them over their neighbours' lines in the same colour.
            if (includeEdge) {
                c.drawRect((left - horizontalWidth).toFloat(), (top - verticalWidth).toFloat(), (right + horizontalWidth).toFloat(), top.toFloat(), paint)
                c.drawRect((left - horizontalWidth).toFloat(), top.toFloat(), left.toFloat(), (bottom + verticalWidth).toFloat(), paint)
            }
        }
    }
}
