/*
 * Integer connection status codes compared against a TV device's connectionStatus.
 */
package com.dianping.horai.tvconnect

object CloudTVConstants {
    const val CLOUd_TV_STATUS_DISCONNECTED = 0
    const val CLOUD_TV_STATUS_CONNECTED = 1
}
