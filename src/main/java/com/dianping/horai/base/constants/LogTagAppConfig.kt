package com.dianping.horai.base.constants

/**
 * 配置拉取
 */
class LogTagAppConfig {
}
