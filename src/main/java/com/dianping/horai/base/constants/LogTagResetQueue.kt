package com.dianping.horai.base.constants

/**
 * 清空排序日志
 */
class LogTagResetQueue {
}
