/*
 * Writes each log to Logan, with the fixed tag on a line before it.
 */
package com.meituan.epassport.base.utils;

import com.dianping.networklog.Logan;

public class LoganPrinter implements ILogPrinter {

  @Override
  public void print(String log) {
    String format = "===epassport===";
    Logan.w(format + "\n" + log, 2);
  }
}
