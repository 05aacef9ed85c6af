/*
 * Draws thin grid lines around the cells of a RecyclerView laid out by a GridLayoutManager, and
 * does nothing under any other layout manager. The constructor reads the line color and thickness
 * from resources once. getItemOffsets then reserves space around each cell, and onDraw paints
 * rectangles into that space on every draw pass. Both methods derive row and column from the
 * adapter position with the same arithmetic, so a cell's place depends only on its position and
 * the span count, not on span sizes.
 */
package com.dianping.horai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.dianping.horai.common.R

class CallNumGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint = Paint()
    private val dividerWidth: Int

    init {
        dividerPaint.color = context.resources.getColor(R.color.divide_line_gray)
        // Thickness in pixels serves both as the reserved offset and as the width of every drawn
        // line, so the two stay aligned.
        dividerWidth = context.resources.getDimensionPixelSize(R.dimen.dp_0_5)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        if (layoutManager !is GridLayoutManager) {
            return
        }
        val spanCount = layoutManager.spanCount
        val itemPosition = parent.getChildAdapterPosition(view)
        if (itemPosition == RecyclerView.NO_POSITION) return
        val column = itemPosition % spanCount
        // 计算总行数（ceil(totalItemCount / spanCount)）
        val totalItemCount = parent.adapter?.itemCount ?: 0
        // Rounds up: with 9 items and 4 spans, (9 + 3) / 4 gives 3 rows; with 0 items it gives 0
        // rows.
        val totalRows = (totalItemCount + spanCount - 1) / spanCount
        // 当前item所在行（从0开始）
        val rowIndex = itemPosition / spanCount
        // 最后一行的实际span数（totalItemCount % spanCount == 0 则为spanCount）
        val lastRowSpans = (totalItemCount % spanCount).let { if (it == 0) spanCount else it }
        // True only for the final item of the last row. With 9 items and 4 spans that is position
        // 8, in column 0 of row 2.
        val isLastCol = (column == (lastRowSpans - 1)) && (rowIndex == (totalRows - 1))
        val hasLastColumn = column == spanCount - 1
        val left = 0
        val top = dividerWidth
        // The right offset is dropped only for a column-0 cell that also ends its row, meaning a
        // one-span grid or a lone last item such as position 8 above. Every other cell reserves
        // room for its right line.
        val right =
            if ((hasLastColumn || isLastCol) && column == 0) {
                0
            } else {
                dividerWidth
            }
        // 是否是最后一行
        val isLastRow = (rowIndex == (totalRows - 1))
        val bottom = if (isLastRow) {
            0
        } else {
            dividerWidth
        }
        // 设置偏移：left, top, right, bottom
        outRect[left, top, right] = bottom
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        if (layoutManager !is GridLayoutManager) {
            return
        }
        val spanCount = layoutManager.spanCount
        val childCount = parent.childCount
        // 计算总行数（ceil(totalItemCount / spanCount)）
        val totalItemCount = parent.adapter?.itemCount ?: 0
        val totalRows = (totalItemCount + spanCount - 1) / spanCount
        // 最后一行的实际span数（totalItemCount % spanCount == 0 则为spanCount）
        val lastRowSpans = (totalItemCount % spanCount).let { if (it == 0) spanCount else it }
        for (i in 0 until childCount) {
            val itemView = parent.getChildAt(i)
            val itemPosition = parent.getChildAdapterPosition(itemView)
            // A child being added or removed can report no adapter position; such a child gets no
            // lines.
            if (itemPosition == RecyclerView.NO_POSITION) continue
            val column = itemPosition % spanCount
            val rowIndex = itemPosition / spanCount
            val isLastColInThisRow = (column == (lastRowSpans - 1)) && (rowIndex == totalRows - 1)
            // 绘制底部分隔线（如果不是最后一行）
            if (rowIndex < totalRows - 1) {
                val top = itemView.bottom + 0
                val bottom = top + dividerWidth
                canvas.drawRect(
                    itemView.left.toFloat(),
                    top.toFloat(),
                    itemView.right.toFloat(),
                    bottom.toFloat(),
                    dividerPaint
                )
            }

            // 绘制右侧分隔线
            val left = itemView.right + 0
            val right = left + dividerWidth
            // Starts dividerWidth above the cell so it meets the top line at the corner. It is
            // drawn for every cell, including those in the rightmost column.
            canvas.drawRect(
                left.toFloat(),
                itemView.top.toFloat() - dividerWidth,
                right.toFloat(),
                itemView.bottom.toFloat(),
                dividerPaint
            )

            // 绘制顶部分隔线
            canvas.drawRect(
                itemView.left.toFloat(),
                itemView.top.toFloat() - dividerWidth,
                itemView.right.toFloat(),
                itemView.top.toFloat(),
                dividerPaint
            )
        }
    }
}
