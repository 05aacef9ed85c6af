/*
 * Empty marker class that LogConstants maps LOG_TAG_LOGIN_ERROR to.
 */
package com.dianping.horai.base.constants

class LogTagLoginError {
}
