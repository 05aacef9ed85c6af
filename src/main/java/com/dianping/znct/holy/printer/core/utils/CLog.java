/*
 * Routes log calls to a pluggable CodeLogListener behind a global on/off switch, and separately
 * appends timestamped lines to a log file. All state is static, so enable, disable and
 * setCodeLogListener affect every caller in the process.
 */
package com.dianping.znct.holy.printer.core.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CLog {

    private static final String LINE_SEP = System.getProperty("line.separator");
    public static CodeLogListener codeLogListener;
    /**
     * Off by default, so i and e do nothing until enable is called, even when a listener is set.
     */
    public static boolean isEnable = false; // 默认日志是关闭的
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static void i(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (codeLogListener != null) {
            // The listener always receives CLog.class as the class argument, not the caller's
            // class.
            codeLogListener.i(CLog.class, tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (!isEnable) {
            return;
        }
        if (codeLogListener != null) {
            codeLogListener.e(CLog.class, tag, message);
        }
    }

    public static void setCodeLogListener(CodeLogListener codeLogListener) {
        CLog.codeLogListener = codeLogListener;
    }

    public static void disable() {
        CLog.isEnable = false;
    }

    public static void enable() {
        CLog.isEnable = true;
    }

    /**
     * Ignores isEnable and the listener and reopens the file in append mode on each call. It
     * writes the time, a space, the message and the system line separator. IO failures are only
     * reported through printStackTrace, and the writer is closed in finally.
     */
    public static void saveLog(String logMessage) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter("/data/data/com.dianping.printerdemo/log.txt", true);
            String currentTime = formatter.format(Calendar.getInstance().getTime());
            fileWriter.write(currentTime);
            fileWriter.write(" ");
            fileWriter.write(logMessage);
            fileWriter.write(LINE_SEP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CodeLogListener {
        void i(Class tagClazz, String tag, String msg);

        void e(Class tagClazz, String tag, String msg);
    }
}
