package com.dianping.horai.base.constants

/**
 * 打印
 */
class LogTagNumPrint {
}
