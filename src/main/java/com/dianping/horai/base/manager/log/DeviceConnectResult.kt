/*
 * Lists the stages of a device connection attempt, each with an integer code that report data
 * stores as its result.
 */
package com.dianping.horai.base.manager.log

enum class DeviceConnectResult(var res: Int) {
    /**
     * 开始建连
     */
    CONNECT_START(0),

    /**
     * 建连失败
     */
    CONNECT_FAIL(1),

    /**
     * 连接建立
     */
    CONNECT_ESTABLISH(2),

    /**
     * 连接通讯中（接收到第一条消息）
     */
    CONNECT_SEND_MSG(3),

    /**
     * 建连超时
     */
    CONNECT_TIMEOUT(4)
}
