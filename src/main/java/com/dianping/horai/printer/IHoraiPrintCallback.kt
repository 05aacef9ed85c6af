package com.dianping.horai.printer

import com.dianping.horai.base.printer.HoraiPrinterException

/**
 * Every callback gets a currentTime from the caller; only onPrintFail also receives the exception.
 */
interface IHoraiPrintCallback {

    /**
     * 将要打印时的回调
     */
    fun onPrePrint(currentTime: Long)

    /**
     * 打印完成时的回调
     */
    fun onPrintFinished(currentTime: Long)

    /**
     * 打印成功的回调
     */
    fun onPrintSuccess(currentTime: Long)

    /**
     * 打印失败的回调
     *
     * @param e 打印失败的异常
     */
    fun onPrintFail(currentTime: Long, e: HoraiPrinterException)

    /**
     * 打印过程中的自定义输出日志信息
     *
     * @param log 将要输出的日志信息
     */
    fun onPrintLog(currentTime: Long, log: String)
}
