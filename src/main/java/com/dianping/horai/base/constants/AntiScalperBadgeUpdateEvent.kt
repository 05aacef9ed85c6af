/*
 * Event that carries an integer count for updating the anti-scalper badge.
 */
package com.dianping.horai.base.constants

data class AntiScalperBadgeUpdateEvent(val count: Int)
