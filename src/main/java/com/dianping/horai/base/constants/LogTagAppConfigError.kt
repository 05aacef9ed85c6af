/*
 * Empty marker class that LogConstants maps LOG_TAG_APP_CONFIG_ERROR to.
 */
package com.dianping.horai.base.constants

class LogTagAppConfigError {
}
