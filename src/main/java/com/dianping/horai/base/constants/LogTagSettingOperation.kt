package com.dianping.horai.base.constants

/**
 * 设置页操作日志
 */
class LogTagSettingOperation {
}
