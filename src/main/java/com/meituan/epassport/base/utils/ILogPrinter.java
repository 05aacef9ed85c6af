package com.meituan.epassport.base.utils;

/**
 * Where the SDK's log lines go.
 */
public interface ILogPrinter {

    void print(String log);
}
