/*
 * Times each main-thread message using the Looper's dispatch and finish log lines, sampling the
 * main thread's stack on a background thread once a message passes TIME_BLOCK milliseconds.
 */
package com.dianping.horai.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

/**
 * 主线程消息耗时监控：单条消息处理超过 TIME_BLOCK 毫秒时打印主线程堆栈
 */

public class LogKaManager implements Printer {

    /**
     * The Looper logs a line starting with this before each message, and one starting with END
     * after it.
     */
    private static final String START = ">>>>> Dispatching";
    private static final String END = "<<<<< Finished";
    private long startTime;
    private String logData;
    /**
     * Threshold in milliseconds, used both as the delay before the stack is sampled and as the
     * limit for logging.
     */
    public static int TIME_BLOCK = 32;

    /**
     * Runs on the background handler thread and captures the main thread's stack while the slow
     * message is still running.
     */
    private Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            Thread mainThread = Looper.getMainLooper().getThread();
            StackTraceElement[] trace = mainThread.getStackTrace();
            for (StackTraceElement ste : trace) {
                sb.append(ste.toString()).append("\n");
            }
            logData = sb.toString();
        }
    };

    private HandlerThread handlerThread = new HandlerThread("logTime");

    private Handler handler;

    private static LogKaManager instance;

    public static LogKaManager getInstance() {
        if (instance == null) {
            instance = new LogKaManager();
        }
        return instance;
    }

    private LogKaManager() {
        // The thread must be started before its looper can back the handler that delays the stack
        // capture.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void startPrintLog() {
        handler.postDelayed(mLogRunnable, TIME_BLOCK);
    }

    private void cancelPrintLog() {
        handler.removeCallbacks(mLogRunnable);
    }

    @Override
    public void println(String x) {
        if (TextUtils.isEmpty(x)) { return; }

        // Each new message clears old stack data and schedules a capture TIME_BLOCK ms later.
        if (x.startsWith(START)) {
            startTime = System.currentTimeMillis();
            logData = ""; // clear old value
            //start print stack log
            startPrintLog();
        }

        if (x.startsWith(END)) {
            // Cancelling first means a message that finishes within TIME_BLOCK never captures a
            // stack.
            cancelPrintLog();

            long spendTime = System.currentTimeMillis() - startTime;

            // Logs only if the capture ran: a 50 ms message is sampled at 32 ms and logged, while
            // a 10 ms message leaves logData empty.
            if (spendTime > TIME_BLOCK && !TextUtils.isEmpty(logData)) {
                Log.i("LogKaManager--", "large costTime=" + spendTime + "ms");
                Log.i("LogKaManager--", logData);
            }
        }
    }
}
