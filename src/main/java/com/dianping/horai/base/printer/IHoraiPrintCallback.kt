/*
 * Receives print-job events, each with a timestamp: pre-print, success, failure with its
 * exception, finish, and log text.
 */
package com.dianping.horai.base.printer

interface IHoraiPrintCallback {
    fun onPrePrint(currentTime: Long)

    fun onPrintSuccess(currentTime: Long)

    fun onPrintFail(currentTime: Long, horaiPrinterException: HoraiPrinterException)

    fun onPrintFinished(currentTime: Long)

    fun onPrintLog(currentTime: Long, log: String)
}
