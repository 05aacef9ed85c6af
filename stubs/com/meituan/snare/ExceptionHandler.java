// Stand-in for the Snare crash catcher's ExceptionHandler: names the catcher that met an exception (log only).
package com.meituan.snare;

public interface ExceptionHandler {
}
