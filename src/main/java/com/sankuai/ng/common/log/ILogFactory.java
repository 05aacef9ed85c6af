/*
 * Declares a factory that builds one logger; LogHelper keeps one logger per factory class.
 */
package com.sankuai.ng.common.log;

/**
 * @desc 日志工厂
 */
public interface ILogFactory {

    ILogger createLogger();

}
