/*
 * Forwards log calls to the file-backed ELog writer, dropping calls with no arguments and levels
 * whose code is not above DEBUG's. ELog.init must already have run, or print throws
 * IllegalStateException.
 */
package com.sankuai.ng.common.log;

import com.sankuai.ng.common.log.elog.ELog;

public class ElogLogger implements ILogger {
    @Override
    public void log(LogLevel logLevel, String tag, Object... args) {
        if (args == null || args.length == 0) {
            return;
        }

        if (!isTraceEnabled(logLevel)) {
            return;
        }

        ELog.print(logLevel, tag, args);
    }

    @Override
    public boolean isTraceEnabled(LogLevel logLevel) {
        // The comparison is strict, so DEBUG itself is filtered out along with any level of a
        // lower code.
        return logLevel.getCode() > LogLevel.DEBUG.getCode();
    }
}
