// Stand-in for the Dianping JUE catcher (com.dianping.jue): catches uncaught Java exceptions and hands their stack to a Reporter.
package com.dianping.jue;

import android.content.Context;

import com.dianping.core.Reporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JUECatcher {

    /** Asked whether the app may keep running after a caught exception. */
    public interface HandlerException {
        boolean handlerExceptionAble();
    }

    /**
     * Reports every uncaught exception, then lets the handler that was installed before run
     * (the app still ends as it would have; nothing is recovered here).
     */
    public void register(Context context, final HandlerException handler, final Reporter reporter) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                if (reporter != null) {
                    reporter.report(thread, trace.toString());
                }
            } catch (Throwable ignore) {
                // a failing report must not hide the crash
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
