/*
 * Singleton logger that formats each message, tags it and hands it to SsoLoganWriter on a
 * background thread pool. A public level method calls its output helper, which applies
 * String.format only when arguments are given, derives the tag and calls writeLogToFile; that
 * filters by the minimum level, prefixes the caller's thread name and priority, and queues a task.
 * The task takes the class lock, checks the level again and passes the level name, tag and message
 * to the writer. sLogLevel and sLogWriter are static and shared, and flush, uploadLoganFiles,
 * isOpenEncrypt and the queued writes all take the same class lock, so they run one at a time.
 * Failures along these paths are caught and printed to standard output instead of being thrown to
 * the caller.
 */
package com.meituan.ssologin.utils.log;

import com.sankuai.android.jarvis.Jarvis;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;
import java.util.concurrent.ExecutorService;

/**
 * Logger that hands every log entry to a background executor, which writes it
 * through the Logan writer.
 */

public class SsoLogImpl implements ILogger {

    private class CacheLogItem {
        private String mLevel = "";
        private String mTag = "";
        private String mMsg = "";
    }

    /**
     * Numeric levels rise with severity; an entry is written only when its level is at or above
     * sLogLevel.
     */
    public static final class Level {
        public static final int LEVEL_V = 1;
        public static final int LEVEL_D = 2;
        public static final int LEVEL_I = 3;
        public static final int LEVEL_W = 4;
        public static final int LEVEL_E = 5;
    }

    /**
     * Level names handed to the writer; getStringLevel picks one from the numeric level.
     */
    public static final String S_LEVEL_V = "LEVEL_V";
    public static final String S_LEVEL_D = "LEVEL_D";
    public static final String S_LEVEL_I = "LEVEL_I";
    public static final String S_LEVEL_W = "LEVEL_W";
    public static final String S_LEVEL_E = "LEVEL_E";

    /**
     * Minimum level written; it starts at LEVEL_V, so every entry passes until setLogLevel raises
     * it.
     */
    private static int sLogLevel = Level.LEVEL_V;

    ExecutorService mExecutorService;
    private static SsoLoganWriter sLogWriter;

    private static final int MAX_CACHE_COUNT = 200;

    /**
     * ssologin ILog impl
     */
    private SsoLogImpl() {
        // Assigns the static writer; the constructor is reached only through InstanceHolder, so
        // this runs once, on the first getInstance call.
        sLogWriter = new SsoLoganWriter();
        mExecutorService = Jarvis.newCachedThreadPool("sso-log");
    }

    /**
     * lazy holder for the singleton instance
     */
    private static class InstanceHolder {
        /**
         * The JVM initializes this holder class once, on first access, so concurrent first calls
         * to getInstance share one instance.
         */
        private static SsoLogImpl INSTANCE = new SsoLogImpl();
    }

    public static SsoLogImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * set the log level
     *
     * @param logLevel to be set
     */
    public void setLogLevel(int logLevel) {

        // Out-of-range values fall back to LEVEL_I; for example 0 or 9 become 3, which drops
        // verbose and debug entries.
        if (logLevel < Level.LEVEL_V || logLevel > Level.LEVEL_E) {
            sLogLevel = Level.LEVEL_I;
        } else {
            sLogLevel = logLevel;
        }
    }

    @Override
    public void v(Object taggedBy, String format, Object... payload) {
        try {
            outputVerbose(taggedBy, format, payload);
        } catch (IllegalFormatException e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void d(Object taggedBy, String format, Object... payload) {
        try {
            outputDebug(taggedBy, format, payload);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void i(Object taggedBy, String format, Object... payload) {
        try {
            outputInfo(taggedBy, format, payload);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void w(Object taggedBy, String format, Object... payload) {
        try {
            outputWarning(taggedBy, format, payload);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void e(Object taggedBy, String format, Object... payload) {
        try {
            outputError(taggedBy, format, payload);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void e(Object taggedBy, Throwable tr) {
        try {
            outputError(taggedBy, tr);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void e(Object taggedBy, Throwable tr, String format, Object... payload) {
        try {
            outputError(taggedBy, tr, format, payload);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Writes the task ID straight through the writer on the calling thread rather than queuing it,
     * so entries still waiting on the executor may be written after it.
     */
    public void flush(String taskID) {

        if (taskID == null) {
            return;
        }
        try {
            synchronized (SsoLogImpl.class) {
                sLogWriter.flush(taskID);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }


    private void outputVerbose(Object taggedBy, String format, Object... payload) {
        String outputStr;

        try {
            // Formats only when arguments exist, so a message such as "100%" logged without
            // arguments is written unchanged instead of failing in String.format.
            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }
            writeLogToFile(Level.LEVEL_V, tag(taggedBy), outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    private void outputDebug(Object taggedBy, String format, Object... payload) {
        String outputStr;
        try {
            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }

            writeLogToFile(Level.LEVEL_D, tag(taggedBy), outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    private void outputInfo(Object taggedBy, String format, Object... payload) {
        String outputStr;

        try {
            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }

            writeLogToFile(Level.LEVEL_I, tag(taggedBy), outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    private void outputWarning(Object taggedBy, String format, Object... payload) {
        String outputStr;

        try {
            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }

            writeLogToFile(Level.LEVEL_W, tag(taggedBy), outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    private void outputError(Object taggedBy, String format, Object... payload) {
        String outputStr;

        try {
            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }

            writeLogToFile(Level.LEVEL_E, tag(taggedBy), outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
    }

    private void outputError(Object taggedBy, Throwable tr) {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;

        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);

            final String tag = tag(taggedBy);
            String outputStr;
            // Prints the stack trace into the StringWriter so it can be logged as one string.
            tr.printStackTrace(printWriter);
            outputStr = stringWriter.getBuffer().toString();
            writeLogToFile(Level.LEVEL_E, tag, outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        } finally {
            close(printWriter);
            close(stringWriter);
        }
    }

    private void outputError(Object taggedBy, Throwable tr, String format, Object... payload) {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        String outputStr = null;

        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);

            final String tag = tag(taggedBy);

            if (payload != null && payload.length > 0) {
                outputStr = String.format(format, payload);
            } else {
                outputStr = format;
            }

            tr.printStackTrace(printWriter);

            // Example: format "login failed" gives "login failed StackTrace:\n" followed by the
            // trace lines.
            outputStr = outputStr + " StackTrace:" + "\n" + stringWriter.getBuffer().toString();
            writeLogToFile(Level.LEVEL_E, tag, outputStr);
        } catch (Throwable e) {
            System.out.println(e.toString());
        } finally {
            close(printWriter);
            close(stringWriter);
        }
    }

    /**
     * Accepts null because the writers stay null if their construction fails before the finally
     * block runs.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * A String is used as the tag itself; any other object gives its simple class name, so passing
     * an instance of LoginActivity gives "LoginActivity". A null taggedBy throws
     * NullPointerException, which the calling output helper catches, and the entry is dropped.
     */
    private String tag(Object taggedBy) {
        return (taggedBy instanceof String) ? (String) taggedBy : taggedBy.getClass()
                .getSimpleName();
    }

    public void uploadLoganFiles(String identifier, String userId) {
        synchronized (SsoLogImpl.class) {
            sLogWriter.uploadLoganFiles(identifier, userId);
        }
    }

    /**
     * ssologin getIsOpenEncrypted
     */
    public boolean isOpenEncrypt() {
        synchronized (SsoLogImpl.class) {
            if (sLogWriter == null) {
                return false;
            }
            return sLogWriter.isOpenEncrypt();
        }
    }

    /**
     * filter by level and queue the log for writing on the executor.
     */
    private void writeLogToFile(final int level, String tag, final String msg) {

        // Filters before queuing so suppressed entries cost no task; the queued task checks again.
        if (sLogLevel > level) {
            return;
        }

        // Built here because the task runs on a pool thread; for example "main/5 LoginActivity"
        // records the thread that logged.
        final String logTag = Thread.currentThread().getName() + "/" + Thread.currentThread().getPriority() + " " + tag;

        if (sLogWriter == null) {
            return;
        }

        writeLogToFileOnQueue(level, msg, logTag);
    }


    private void writeLogToFileOnQueue(final int level, final String msg, final String logTag) {

        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The class lock orders this write with flush, uploadLoganFiles and
                    // isOpenEncrypt, and with other queued writes.
                    synchronized (SsoLogImpl.class) {
                        // sLogLevel may have been raised after the task was queued, so entries
                        // below the new level are dropped here.
                        if (sLogLevel > level) {
                            return;
                        }
                        String levelName = getStringLevel(level);

                        if (sLogWriter == null) {
                            return;
                        }

                        sLogWriter.writeLogToFile(levelName, logTag, msg);
                    }
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });

    }

    private String getStringLevel(int level) {
        // A level outside 1 to 5 yields an empty name.
        String levelName = "";
        switch (level) {
            case Level.LEVEL_V:
                levelName = S_LEVEL_V;
                break;
            case Level.LEVEL_D:
                levelName = S_LEVEL_D;
                break;
            case Level.LEVEL_I:
                levelName = S_LEVEL_I;
                break;
            case Level.LEVEL_W:
                levelName = S_LEVEL_W;
                break;
            case Level.LEVEL_E:
                levelName = S_LEVEL_E;
                break;
            default:
                break;
        }
        return levelName;
    }
}
