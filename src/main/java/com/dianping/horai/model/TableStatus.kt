/*
 * Three table status values, ALL besides available and unavailable.
 */
package com.dianping.horai.model

enum class TableStatus {
    AVAILABLE,
    UNAVAILABLE,
    ALL
}
