/*
 * Data class holding a code, optional tvName, ipAddr string and Bluetooth flag.
 */
package com.dianping.horai.constants

data class TVData(val code: String, val tvName: String?, val ipAddr: String, val isBluetooth: Boolean)
