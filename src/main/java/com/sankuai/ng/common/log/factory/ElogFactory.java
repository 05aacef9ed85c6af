/*
 * Sets up file logging once when the factory is built, then hands out ElogLogger instances that
 * rely on that setup.
 */
package com.sankuai.ng.common.log.factory;

import com.sankuai.ng.common.log.ElogLogger;
import com.sankuai.ng.common.log.ILogFactory;
import com.sankuai.ng.common.log.ILogger;
import com.sankuai.ng.common.log.elog.ELog;

/**
 * 打印到文件的日志工厂
 *
 */
public class ElogFactory implements ILogFactory {

    public ElogFactory(String encryptKey, String rootDir, long maxSize, String logFileNamePrefix, boolean isDebug) {
        // ELog is set up here, in the constructor, so it is ready before createLogger returns any
        // ElogLogger.
        ELog.init(encryptKey, rootDir, maxSize, logFileNamePrefix, isDebug);
    }

    @Override
    public ILogger createLogger() {
        return new ElogLogger();
    }

}
