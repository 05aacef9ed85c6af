/*
 * Empty marker class that LogConstants maps LOG_TAG_CLOUD_TV_ERROR to.
 */
package com.dianping.horai.base.constants

class LogTagCloudTVExceptionError {
}
