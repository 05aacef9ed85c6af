package com.dianping.horai.printer

/**
 * type and macAddr are nullable in every callback, even on success, so handlers must cope with
 * null values.
 */
interface IHoraiPrintConnectCallback {

    /**
     * 连接打印机成功的回调
     *
     * @param type    连接的打印机类型
     * @param macAddr 连接的MAC地址
     */
    fun onConnectSuccess(type: String?, macAddr: String?)

    /**
     * 连接打印机失败的回调
     *
     * @param type    连接的打印机类型
     * @param macAddr 连接的MAC地址
     */
    fun onConnectFailed(type: String?, macAddr: String?)

    /**
     * 断开打印机连接成功的回调
     *
     * @param type    连接的打印机类型
     * @param macAddr 连接的MAC地址
     */
    fun onDisConnectSuccess(type: String?, macAddr: String?)

    /**
     * 断开打印机连接失败的回调
     *
     * @param type    连接的打印机类型
     * @param macAddr 连接的MAC地址
     */
    fun onDisConnectFailed(type: String?, macAddr: String?)

}
