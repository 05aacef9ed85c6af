package com.dianping.horai.base.constants

/**
 * 登录
 */
class LogTagLogin {
}
