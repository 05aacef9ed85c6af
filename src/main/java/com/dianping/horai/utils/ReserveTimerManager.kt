/*
 * Tracks a countdown per order id by storing a remaining duration plus the wall-clock time it was
 * recorded, and works out what is left only when asked. start seeds an anchor only if none exists,
 * while updateFromServer always replaces it, so server values override local starts. A separate id
 * set remembers which orders were ever started or expired; expiry leaves it untouched, and only
 * stop or stopAll clear it.
 */
package com.dianping.horai.utils

/**
 * 预订计时管理
 *
 * - 默认倒计时时长为 RESERVE_DURATION_MILLIS (30分钟)
 * - 服务端返回的剩余时间会覆盖本地计时
 */
object ReserveTimerManager {

    /** 预订倒计时时长：30 分钟（毫秒） */
    const val RESERVE_DURATION_MILLIS: Long = 30 * 60 * 1000L

    private data class TimerAnchor(
        val serverRemainingMillis: Long,
        val anchorTimeMillis: Long
    )

    private val anchors = HashMap<String, TimerAnchor>()

    private val everStartedIds = mutableSetOf<String>()

    fun start(orderViewId: String, durationMillis: Long = RESERVE_DURATION_MILLIS) {
        if (orderViewId.isEmpty()) return
        everStartedIds.add(orderViewId)
        /**
         * A repeated start does not reset a countdown that is still running.
         */
        if (!anchors.containsKey(orderViewId)) {
            anchors[orderViewId] = TimerAnchor(durationMillis, System.currentTimeMillis())
        }
    }

    fun updateFromServer(orderViewId: String, serverRemainingMillis: Long) {
        // Zero or negative server values are ignored, so the current anchor is kept.
        if (orderViewId.isEmpty() || serverRemainingMillis <= 0) return
        everStartedIds.add(orderViewId)
        anchors[orderViewId] = TimerAnchor(serverRemainingMillis, System.currentTimeMillis())
    }

    fun getRemainingMillis(orderViewId: String): Long {
        val anchor = anchors[orderViewId] ?: return 0L
        // Example: anchor of 1,800,000 ms recorded at t, queried at t+600,000 gives 1,200,000 ms.
        val elapsed = System.currentTimeMillis() - anchor.anchorTimeMillis
        val remaining = anchor.serverRemainingMillis - elapsed
        if (remaining <= 0L) {
            // An expired anchor is dropped on read, so later calls return 0 through the
            // missing-anchor path, while everStartedIds still holds the id.
            anchors.remove(orderViewId)
            return 0L
        }
        return remaining
    }

    fun isActive(orderViewId: String): Boolean {
        return getRemainingMillis(orderViewId) > 0L
    }

    fun wasEverStarted(orderViewId: String): Boolean {
        return everStartedIds.contains(orderViewId)
    }

    fun markExpired(orderViewId: String) {
        if (orderViewId.isEmpty()) return
        // Records the id without an anchor, so wasEverStarted turns true while isActive stays
        // false.
        everStartedIds.add(orderViewId)
    }

    fun stop(orderViewId: String) {
        anchors.remove(orderViewId)
        everStartedIds.remove(orderViewId)
    }

    fun stopAll() {
        anchors.clear()
        everStartedIds.clear()
    }
}
