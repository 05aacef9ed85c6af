/*
 * A red-point counter that is either a leaf holding its own pointCount or a parent whose count is
 * the recursive sum of its children.
 */
package com.dianping.horai.manager.redpoint

import com.dianping.horai.base.manager.redpoint.IRedPoint

data class RedPointData(val key: String, var pointCount: Int) : IRedPoint{
    private val pointList = ArrayList<RedPointData>()

    override fun showRedPoint(): Boolean {
        val count = this.getCount()
        return count > 0
    }

    /**
     * For a parent, pointCount is overwritten with the children's sum on each call, so setting it
     * directly has no lasting effect. For example, leaves of 2 and 3 give 5.
     */
    override fun getCount(): Int {
        if (pointList.size == 0){
            return pointCount
        } else{
            pointCount = 0
            for (pointData in pointList){
                pointCount += pointData.getCount()
            }
            return pointCount
        }
    }

    fun addSubData(data:RedPointData){
        this.pointList.add(data)
    }
}
