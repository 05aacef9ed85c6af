package com.dianping.horai.base.utils

/**
 * True for a dotted IPv4 address such as 192.168.1.20: four numbers from 0 to 255.
 */
fun isboolIp(ip: String?): Boolean {
    if (ip.isNullOrBlank()) {
        return false
    }
    val parts = ip.trim().split(".")
    if (parts.size != 4) {
        return false
    }
    return parts.all { part -> part.isNotEmpty() && part.length <= 3 && part.all { it.isDigit() } && part.toInt() <= 255 }
}
