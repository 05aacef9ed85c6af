/*
 * Supplies an IReporter for reporting events tied to any object.
 */
package com.meituan.pos.eventreport;

/**
 * 创建用来上报事件的对象
 */

public interface IReporterFactory {
    IReporter attach(Object object);
}
