package com.dianping.horai.tvconnect.constant

/**
 * DEFAULT (0) leaves the channel choice open, while the other values fix one channel.
 */
enum class HoraiTVConnectionType(val type: Int) {
    DEFAULT(0),//自动寻找tv，cloud or bluetooth or ip
    BLUETOOTH(1),//使用蓝牙连接
    IP(2),//使用ip连接
    MANUAL(3),//手动配置
}
