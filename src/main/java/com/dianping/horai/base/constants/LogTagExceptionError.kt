package com.dianping.horai.base.constants

/**
 * 异常日志
 */
class LogTagExceptionError {
}
