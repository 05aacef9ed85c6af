package com.dianping.horai.base.constants

/**
 * 开发设置页配置日志
 */
class LogTagSettingSettingConfig {
}
