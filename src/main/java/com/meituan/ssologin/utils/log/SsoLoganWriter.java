/*
 * Turns log calls into timestamped lines for the Logan library, always under the SDK_LOGAN_TAG
 * value. writeLogToFile builds each line and flush passes the raw ID; uploadLoganFiles builds the
 * last seven day names and passes them to Logan.s with the identifier and user ID.
 */
package com.meituan.ssologin.utils.log;

import com.dianping.networklog.Logan;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class SsoLoganWriter {

    public static final int SDK_LOGAN_TAG = 20;

    /**
     * Shared formatters; SsoLogImpl calls this writer only while holding its class lock.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss:SSS");
    private static final SimpleDateFormat UPLOAD_FILE_DATE = new SimpleDateFormat("yyyy-MM-dd");
    private static final int MAX_UPLOAD_DAYS = 7;
    public static final long ONE_DAY_TIME = (int) TimeUnit.DAYS.toMillis(1);

    public void writeLogToFile(String level, String tag, String msg) {
        try {
            long timeMillis = System.currentTimeMillis();
            String dateTime = DATE_TIME_FORMAT.format(timeMillis);
            // Line layout, for example "<date time> LEVEL_I main/5 LoginActivity message" followed
            // by a newline.
            String content = new StringBuffer(dateTime).append(' ').append(level)
                    .append(' ').append(tag).append(' ').append(msg)
                    .append('\n').toString();
            Logan.w(content, SDK_LOGAN_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush(String requestID) {
        try {
            Logan.w(requestID, SDK_LOGAN_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLoganFiles(String identifier, String userId) {
        try {
            // Walks back one day per step: files[0] is today's date and files[6] is six days
            // earlier, each as yyyy-MM-dd.
            String[] files = new String[MAX_UPLOAD_DAYS];
            long timeMillis = System.currentTimeMillis();
            for (int i = 0; i < MAX_UPLOAD_DAYS; i++) {
                files[i] = UPLOAD_FILE_DATE.format(timeMillis);
                timeMillis -= ONE_DAY_TIME;
            }
            Logan.s(files, identifier, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpenEncrypt() {
            return true;
    }

}
