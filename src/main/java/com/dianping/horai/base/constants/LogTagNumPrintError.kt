/*
 * Empty marker class that LogConstants maps LOG_TAG_NUM_PRINT_ERROR to.
 */
package com.dianping.horai.base.constants

class LogTagNumPrintError {
}
