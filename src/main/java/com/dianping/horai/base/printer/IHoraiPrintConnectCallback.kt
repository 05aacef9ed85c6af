/*
 * Receives connect and disconnect results, success or failure, each with a nullable connection
 * type and MAC address.
 */
package com.dianping.horai.base.printer

interface IHoraiPrintConnectCallback {
    fun onConnectSuccess(type: String?, macAddr: String?)

    fun onConnectFailed(type: String?, macAddr: String?)

    fun onDisConnectSuccess(type: String?, macAddr: String?)

    fun onDisConnectFailed(type: String?, macAddr: String?)
}
