/*
 * Catches native crashes through a JNI library. register stores one listener in a static field,
 * then loads and starts the native side, which later calls onNativeCrashed. That callback joins
 * the native stack, a Java stack and the crash info into one message. It wraps the message in a
 * Throwable, prints it and hands it to the listener. Only the first registration takes effect
 * until unregister clears the listener.
 */
package com.meituan.snare.core;

import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Set;

/**
 * 处理JNI异常
 */

public class JNIExceptionCatcher implements ExceptionCatcher {

    private static final String TAG = "snare";

    @Override
    public void register(ExceptionListener listener) {
        // A listener already set means the native side was already started, so a second register
        // is ignored rather than loading the library again.
        if (exceptionListener != null) {
            return;
        }

        exceptionListener = listener;
        initNative();
    }

    @Override
    public void unregister(ExceptionListener listener) {
        // Only the listener is cleared; the native side stays set up, so later crashes are still
        // printed but not delivered.
        exceptionListener = null;
    }


    private void initNative() {
        // A failure to load or start the library is swallowed, leaving the listener set but with
        // no native crash reports.
        try {
            System.loadLibrary("snare_1.0");
            initSnare();
        } catch (Throwable throwable) {

        }
    }

    private String stackToStr(StackTraceElement[] stackTraceElements){
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTraceElements) {
            sb.append("    " + element.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Type 1 returns the main thread's stack. Otherwise all live threads are searched for one with
     * the given name, and the first match's stack is used. Returns an empty string when the name
     * is empty or no thread matches.
     */
    private String getJavaStackString(String currentThreadName, int type) {

        // get main threead's stack
        if (type == 1 && Looper.getMainLooper() != null) {
            Thread mainThread = Looper.getMainLooper().getThread();
            if (mainThread != null) {
                return stackToStr(mainThread.getStackTrace());
            }
        }

        // get current thread stack
        try {
            Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
            if (threadSet != null) {
                for (Thread thread : threadSet) {
                    if (TextUtils.isEmpty(currentThreadName) == false && currentThreadName.equals(thread.getName())) {
                        return stackToStr(thread.getStackTrace());
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        return "";
    }

    /**
     * native call java, when caught crash callback
     */
    @Keep
    public int onNativeCrashed(String nativeStack, String currentThreadName, int type, String crashInfo) {
        String javaStack = getJavaStackString(currentThreadName, type);
        StringBuilder sb = new StringBuilder();
        if (nativeStack != null && nativeStack.length() > 0) {
            // Adds a newline only when the native stack lacks one, so the Java stack starts on its
            // own line without a blank line between.
            if (nativeStack.endsWith("\n")) {
                sb.append(nativeStack);
                sb.append(javaStack);
            } else {
                sb.append(nativeStack);
                sb.append("\n");
                sb.append(javaStack);
            }
        } else {
            sb.append(javaStack);
        }

        // The crash info always goes on a new line after the stacks.
        if (crashInfo != null) {
            sb.append("\n");
            sb.append(crashInfo);
        }

        Throwable throwable = new Throwable(sb.toString());
        throwable.printStackTrace();
        if (exceptionListener != null) {
            exceptionListener.onException(Thread.currentThread(), throwable);
        }
        return 0x42; // return 'B'
    }

    public native void initSnare();

    /**
     * Static, so every instance shares the one listener.
     */
    private static ExceptionListener exceptionListener;
}
