/*
 * Tells whether a millisecond timestamp falls on today's calendar day, comparing day, month and
 * year in the default Calendar's time zone.
 */
package com.dianping.horai.utils

import java.util.Calendar
import java.util.Date

fun isSameDate(lastTime : Long): Boolean {
    val lastDate = Date(lastTime)
    val c1 = Calendar.getInstance()
    c1.time = lastDate

    val lastDay = c1.get(Calendar.DATE)
    val lastMonth = c1.get(Calendar.MONTH)
    val lastYear = c1.get(Calendar.YEAR)

    val c2 = Calendar.getInstance()
    c2.time = Date()

    val currentDay = c2.get(Calendar.DATE)
    val currentMonth = c2.get(Calendar.MONTH)
    val currentYear = c2.get(Calendar.YEAR)
    // All three fields must match, so the same day of month in another month or year returns
    // false.
    return lastDay == currentDay && lastMonth == currentMonth && lastYear == currentYear
}
