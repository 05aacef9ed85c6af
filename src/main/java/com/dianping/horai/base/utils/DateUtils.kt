/*
 * Tells whether a millisecond timestamp falls on today's date in the default time zone, by
 * comparing its day of month and month with the current time.
 */
package com.dianping.horai.base.utils

import java.util.Calendar
import java.util.Date

fun isSameDate(lastTime: Long): Boolean {
    val oldDate = Date(lastTime)
    val oldCalendar = Calendar.getInstance()
    oldCalendar.time = oldDate
    val oldDayOfMonth = oldCalendar.get(Calendar.DAY_OF_MONTH)
    val oldMonth = oldCalendar.get(Calendar.MONTH)
    val newCalendar = Calendar.getInstance()
    newCalendar.time = Date()
    val newDayOfMonth = newCalendar.get(Calendar.DAY_OF_MONTH)
    val newMonth = newCalendar.get(Calendar.MONTH)
    // The year is not compared, so a timestamp from 5 March of an earlier year also returns true
    // on 5 March.
    if (oldDayOfMonth == newDayOfMonth && oldMonth == newMonth) {
        return true
    }
    return false
}
