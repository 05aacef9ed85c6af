/*
 * Tree node for badge counts: a leaf returns its own pointCount, and a parent sums its children
 * recursively and caches that total in pointCount.
 */
package com.dianping.horai.base.manager.redpoint

data class RedPointData(val key: String, var pointCount: Int) : IRedPoint {
    private val pointList = ArrayList<RedPointData>()
    override fun showRedPoint(): Boolean {
        // Refreshes pointCount from any children before the check, so a parent reflects its
        // current leaf values.
        getCount()
        return pointCount > 0
    }

    override fun getCount(): Int {
        if (pointList.size == 0) {
            return pointCount
        } else {
            var count = 0
            pointList.forEach {
                count += it.getCount()
            }
            pointCount = count
            return pointCount
        }
    }

    fun addSubData(data: RedPointData) {
        pointList.add(data)
    }


}
