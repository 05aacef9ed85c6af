package com.dianping.horai.common

import com.dianping.horai.base.model.MediaInfo

/**
 * Default order of a TV's media list before any saved order is applied: by display name.
 */
class SortedAllListComparator : Comparator<MediaInfo> {

    override fun compare(first: MediaInfo, second: MediaInfo): Int {
        return compareValues(first.displayName, second.displayName)
    }
}
