/*
 * Supplies Logcat output by returning a new LogcatLogger from each createLogger call.
 */
package com.sankuai.ng.common.logfactory;

import com.sankuai.ng.common.log.ILogFactory;
import com.sankuai.ng.common.log.ILogger;

/**
 * 打印到logcat的默认实现类
 *
 */
public class LogcatFactory implements ILogFactory {

    @Override
    public ILogger createLogger() {
        return new LogcatLogger();
    }

}
