/*
 * Period record with date and time bounds whose identity is its id alone, so same-id periods
 * collapse in hash collections.
 */
package com.dianping.horai.base.model

data class TimePeriodInfo(
        var id: Int = -2,
        var name: String? = "",
        var dateBegin: String? = "",
        var dateEnd: String? = "",
        var timeBegin: String? = "",
        var timeEnd: String? = "",
        var timeExt: String? = ""
) {
    /**
     * Delegates to the primary constructor with an empty dateBegin, leaving the other bounds at
     * their defaults.
     */
    constructor(id: Int = -1, name: String? = "") : this(id, name, "")

    // Periods are identified by id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TimePeriodInfo
        if (this.id == other.id) return true
        return false
    }

    override fun hashCode(): Int {
        return id
    }
}
