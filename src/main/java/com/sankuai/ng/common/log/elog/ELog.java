/*
 * Static holder for a single ELogImpl: init builds the file writer and print forwards to it. init
 * must run before print, which otherwise throws IllegalStateException; a second init replaces the
 * writer with a new one.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.log.LogLevel;

public final class ELog {

    private static ELogImpl sElogImpl;

    private ELog(){
    }

    public static void init(String logDir, String business, long logTotalSize, String encryptKey, boolean encryptEnable){
        sElogImpl = new ELogImpl(logDir, business, logTotalSize, encryptKey, encryptEnable);
    }

    public static void print(LogLevel logLevel, String tag, Object... msgs){
        if (sElogImpl == null) {
            throw new IllegalStateException("please call init firstly");
        }
        sElogImpl.writeLog(logLevel, tag, msgs);
    }
}
