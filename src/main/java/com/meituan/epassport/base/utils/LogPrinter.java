/*
 * Writes each log to Android debug logcat under a fixed tag.
 */
package com.meituan.epassport.base.utils;

import android.util.Log;

public class LogPrinter implements ILogPrinter {

  @Override
  public void print(String log) {
    Log.d("===epassport===", log);
  }

}
