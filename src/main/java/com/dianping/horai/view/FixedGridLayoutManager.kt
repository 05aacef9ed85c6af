/*
 * Sets up a vertical grid whose span count is fixed at construction: 3 columns when isBigScreen()
 * is true, otherwise 4. Children without their own layout params get full cell width and their
 * content height.
 */
package com.dianping.horai.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dianping.horai.base.utils.isBigScreen

class FixedGridLayoutManager(context: Context) : GridLayoutManager(context,
        if(isBigScreen()) 3 else 4) {
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
