/*
 * Supplies loggers that write to the console, returning a new ConsoleLogger from each createLogger
 * call.
 */
package com.sankuai.ng.common.log.factory;

import com.sankuai.ng.common.log.ConsoleLogger;
import com.sankuai.ng.common.log.ILogFactory;
import com.sankuai.ng.common.log.ILogger;

/**
 * 打印到控制台的日志工厂
 *
 */
public class ConsoleFactory implements ILogFactory {

    @Override
    public ILogger createLogger() {
        return new ConsoleLogger();
    }

}
