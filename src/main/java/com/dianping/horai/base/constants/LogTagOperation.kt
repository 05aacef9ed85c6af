package com.dianping.horai.base.constants

/**
 * 开始叫号操作日志
 */
class LogTagOperation {
}
