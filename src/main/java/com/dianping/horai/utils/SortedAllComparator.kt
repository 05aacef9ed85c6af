/*
 * Orders MediaInfo by ascending order, returning the difference of the two values; a null on
 * either side counts as equal.
 */
package com.dianping.horai.utils

import com.dianping.horai.base.model.MediaInfo

import java.util.Comparator

object SortedAllComparator : Comparator<MediaInfo> {
    override fun compare(o1: MediaInfo?, o2: MediaInfo?): Int {
        return when {
            o1 == null || o2 == null -> 0
            // For example, orders 5 and 3 give 2, so o1 sorts after o2.
            o1.order > o2.order -> o1.order - o2.order
            o1.order < o2.order -> o1.order - o2.order
            else -> 0
        }
    }
}
