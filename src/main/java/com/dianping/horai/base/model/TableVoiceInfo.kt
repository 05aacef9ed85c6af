/*
 * Value type holding a key, status, url and flag, and compared on all four fields.
 */
package com.dianping.horai.base.model

data class TableVoiceInfo(
        var key: String = "",
        var status: Int,
        var url: String,
        var customFlag: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableVoiceInfo) return false
        return (this.key == other.key && this.status == other.status
                && this.url == other.url && this.customFlag == other.customFlag)
    }

    /**
     * Fields are mixed with multiplier 31 in the same order equals checks them, so equal instances
     * hash alike; mutating a var changes the hash.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + status
        result = 31 * result + url.hashCode()
        result = 31 * result + customFlag
        return result
    }
}
