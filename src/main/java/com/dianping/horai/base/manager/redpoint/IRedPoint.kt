/*
 * Contract for a badge node reporting a count and visibility.
 */
package com.dianping.horai.base.manager.redpoint

interface IRedPoint {
    fun showRedPoint() :Boolean
    fun getCount(): Int
}
