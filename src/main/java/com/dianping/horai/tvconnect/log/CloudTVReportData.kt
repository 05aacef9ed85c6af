/*
 * Bundles a connection step, its status and an optional failure message. Its generated toString
 * forms the debug log text.
 */
package com.dianping.horai.tvconnect.log

data class CloudTVReportData(var step: Int, var connectStatus: Int, var failMsg: String?)
