/*
 * Orders MediaInfo items by ascending order value, returning the difference of the two orders. A
 * null on either side counts as equal.
 */
package com.dianping.horai.common

import com.dianping.horai.base.model.MediaInfo

/**
 * @desc MediaInfo Order比较
 */
internal object MediaInfoOrderComparator : Comparator<MediaInfo?> {
    override fun compare(first: MediaInfo?, second: MediaInfo?): Int {
        if (first == null || second == null) {
            return 0
        }
        if (first.order > second.order) {
            return first.order - second.order
        } else if (first.order < second.order) {
            return first.order - second.order
        } else {
            return 0
        }
    }
}
