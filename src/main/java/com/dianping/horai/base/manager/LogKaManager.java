/*
 * Watches main-thread message dispatch through the Printer lines that Looper writes when a Printer
 * is set as its message logging. A dispatch-start line records the time and schedules a stack
 * capture of the main thread on a background HandlerThread, delayed by TIME_BLOCK ms. A finish
 * line cancels that capture. If the message took longer than TIME_BLOCK and a stack was captured,
 * it logs the cost and the stack, so only messages still running when the delay expired are
 * reported.
 */
package com.dianping.horai.base.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.dianping.horai.base.utils.CommonUtilsKt;

public class LogKaManager implements Printer {
    private static LogKaManager instance;
    /**
     * Used both as the capture delay and as the logging threshold, in milliseconds.
     */
    public static int TIME_BLOCK = 32;
    private static final String START = ">>>>> Dispatching";
    private static final String END = "<<<<< Finished";
    private long startTime;



    /**
     * Emptied when each message starts; it is filled only if the delayed capture runs before the
     * message finishes.
     */
    private String logData;

    private Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            // Captures where the main thread is at the moment the threshold passes, which is the
            // code holding up the message.
            StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            for (StackTraceElement s : stackTrace) {
                sb.append(s.toString() + "\n");
            }
            logData = sb.toString();
        }
    };

    private LogKaManager() {
        // All field initializers, including the HandlerThread declared below, run before this
        // constructor body, so the thread exists when it is started.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private HandlerThread handlerThread = new HandlerThread("logTime");

    private Handler handler;

    private void startPrintLog() {
        handler.postDelayed(mLogRunnable, TIME_BLOCK);
    }

    private void cancelPrintLog() {
        handler.removeCallbacks(mLogRunnable);
    }

    public static LogKaManager getInstance() {
        if (instance == null) {
            instance = new LogKaManager();
        }
        return instance;
    }



    @Override
    public void println(String x) {
        if (TextUtils.isEmpty(x)) {
            return;
        }
        if (x.startsWith(START)) {
            startTime = CommonUtilsKt.currentTimeMillis();
            logData = "";
            // Clearing logData first keeps a stack left from an earlier slow message from being
            // printed for this one.
            startPrintLog();
        }

        if (x.startsWith(END)) {
            cancelPrintLog();
            long l = CommonUtilsKt.currentTimeMillis() - startTime;
            // A 50 ms message whose capture ran is logged; a 20 ms one logs nothing. A message
            // just over 32 ms whose capture has not yet run is also skipped, because logData is
            // still empty.
            if (l > TIME_BLOCK && !TextUtils.isEmpty(logData)) {
                Log.i("LogKaManager--", "large costTime=" + l + "ms");
                Log.i("LogKaManager--", logData);
            }
        }
    }
}
