/*
 * Holds one TV connection result in mutable fields that start as false or empty strings.
 */
package com.dianping.horai.tvconnect.network.data

class HoraiTVConnectionData {
    var success: Boolean = false
    var macAddress: String = ""
    var unionId: String = ""// 用户ID
    var deviceName: String = ""// 设备名称
    var ipAddress: String = ""
    var appVersion: String = ""// 应用版本

    /**
     * Leaves appVersion out of the text; the string fields are single-quoted, success is not.
     */
    override fun toString(): String {
        return "HoraiTVConnectionData(" +
                "success=$success, " +
                "macAddress='$macAddress', " +
                "unionId='$unionId', " +
                "deviceName='$deviceName', " +
                "ipAddress='$ipAddress')"
    }
}
