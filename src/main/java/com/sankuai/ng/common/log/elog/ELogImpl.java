/*
 * Appends log lines to a ring of files under logDir/RuntimeLog, each rolled over at 5 MiB, and can
 * RC4-encrypt each line as a length-prefixed record. The constructor works out how many files fit
 * in the total size, then init resumes at the most recently modified file. The public writeLog
 * formats a line in a task on the executor, and the synchronized private writeLog appends it,
 * moving to the next index modulo the file count and deleting the old file with that index. Names
 * follow index_business_yyyyMMddHHmm_log.txt, or end in encrylog.txt when encryption is on.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.log.LogLevel;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.DateUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.concurrent.ScheduledExecutorService;

/**
 * elog for java
 */
class ELogImpl {

    /**
     * 日志文件大小
     */
    private static final int LOG_FILE_UNIT_SIZE = 5 * 1024 * 1024;
    /**
     * 日期格式
     */
    private static final String FORMAT_DATE_TIME = "yyyyMMddHHmm";
    /**
     * 日志文件分割
     */
    private static final String SPLIT_STR = "_";
    /**
     * 日志子目录
     */
    private static final String LOG_SUB_PATH = "RuntimeLog";

    /**
     * 日志文件名
     */
    private static final String LAST_NAME = "log.txt";

    /**
     * 加密日志名
     */
    private static final String ENTRY_LAST_NAME = "encrylog.txt";

    private static final String LOG_SPEC = "|";

    private static final String DEVICE_TYPE = "--";

    private File logDir;//日志目录

    private String business;//业务名
    private long logTotalSize;//日志总量
    private ScheduledExecutorService logExecutor;

    private File currentLogFile;
    /**
     * 日志文件数量
     */
    private int maxLogFileCount;
    /**
     * Position in the ring, from 0 to maxLogFileCount - 1; it is the leading number of the current
     * file's name.
     */
    private int currentIndex;

    private String encryptKey;
    private boolean encryptEnable;

    public ELogImpl(String logDir, String business, long logTotalSize, String encryptKey, boolean encryptEnable){
        if (StringUtils.isEmpty(logDir)) {
            throw new IllegalArgumentException("logDir == null");
        }
        this.logDir = new File(logDir, LOG_SUB_PATH);
        this.business = business;
        this.logTotalSize = logTotalSize;
        this.encryptKey = encryptKey;
        this.encryptEnable = encryptEnable;
        // Example: a total of 12 MiB gives ceil(12 / 5) = 3 files, indexes 0 to 2; logTotalSize
        // must be positive so the count is at least 1, because writeLog takes the index modulo
        // this count.
        this.maxLogFileCount = (int)Math.ceil(this.logTotalSize * 1.0 / LOG_FILE_UNIT_SIZE);
        logExecutor = Schedulers.serialNewThread();
        init();
    }

    /**
     * 初始化日志写入当前进度
     */
    private void init(){
        // A fresh directory has no files, so the index stays 0 with no current file and the first
        // write creates one.
        if (!this.logDir.exists()) {
            this.logDir.mkdirs();
            return;
        }

        // The filter also deletes every file that lacks the business name or the current suffix,
        // so switching encryption on or off removes files of the other kind.
        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir, filename);
                String name = file.getName();
                if (name.contains(business) && name.endsWith(SPLIT_STR + getLastName())) {
                    return true;
                }
                file.delete();
                return false;
            }
        });
        // Picks the newest file by last-modified time and reads its index from the text before the
        // first underscore; if that does not parse, the next file with the same time is tried, and
        // if none parses the index is 0 with no current file.
        long maxTime = 0;
        int index = 0;
        for (File file : files) {
            maxTime = Math.max(file.lastModified(), maxTime);
        }
        File curFile = null;
        for (File file : files) {
            if (file.lastModified() == maxTime) {
                try {
                    index = Integer.parseInt(file.getName().split(SPLIT_STR)[0]);
                    curFile = file;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        currentIndex = index;
        currentLogFile = curFile;
    }

    public void writeLog(final LogLevel logLevel, final String tag, final Object... msgs){
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Example: tag "Net" with args ("ok", 200) gives "<time>|<desc>|[--]Net:ok 200 "
                // plus a newline; null arguments are skipped and a Throwable adds its stack trace
                // on a new line.
                StringBuilder content = new StringBuilder(1024);

                content.append(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS"));
                content.append(LOG_SPEC);
                content.append(logLevel.getDesc());
                content.append(LOG_SPEC);
                content.append("[");
                content.append(DEVICE_TYPE);
                content.append("]");
                content.append(tag);
                content.append(":");

                for (Object arg : msgs) {
                    if (null == arg) {
                        continue;
                    }
                    if (arg instanceof Throwable) {
                        content.append("\n");
                        content.append(StringUtils.getStackTraceString((Throwable) arg));
                    }else {
                        content.append(arg);
                        content.append(" ");
                    }
                }
                content.append("\n");

                // Resolves to the private synchronized String overload, which does the file work.
                writeLog(content.toString());
            }
        });
    }

    private synchronized void writeLog(String log) {

        // Recreates the directory if it has gone; if that fails, this line is dropped.
        if(!logDir.exists() && !logDir.mkdirs()) return;

        // A missing or deleted file is recreated under the same index.
        if (currentLogFile == null || !currentLogFile.exists()) {
            currentLogFile = createLogFile(currentIndex);
        }

        // The size is checked before writing, so a file can pass 5 MiB by one line; with 3 files,
        // a full file at index 2 rolls to index 0, whose old file is deleted first.
        if (currentLogFile.exists() && currentLogFile.length() >= LOG_FILE_UNIT_SIZE) {
            currentIndex = (currentIndex + 1) % maxLogFileCount;
            deleteLogFile(currentIndex);
            currentLogFile = createLogFile(currentIndex);
        }

        // createLogFile returns null on IOException; the line is then dropped.
        if (currentLogFile == null) {
            return;
        }

        FileChannel channel = null;
        try {
            // Opens in append mode for each line and closes right after, so no file handle stays
            // open between writes.
            channel = new FileOutputStream(currentLogFile, true).getChannel();
            // Encrypted output is one record per line, a 4-byte length then the ciphertext, which
            // RC4Util's decode methods read back; plain output is UTF-8 text.
            if (encryptEnable && !StringUtils.isEmpty(encryptKey)) {
                channel.write(RC4Util.encodeLog(log, encryptKey));
            }else {
                channel.write(Charset.forName("utf8").encode(log));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    /**
     * 删除日志文件
     *
     * @param index
     * @return
     */
    private boolean deleteLogFile(int index) {
        // The prefix includes the underscore, so index 1 matches "1_..." but not "10_..."; only
        // the first match is deleted.
        for (File file : logDir.listFiles()) {
            if (file.getName().startsWith(index + SPLIT_STR)) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * 创建新的日志文件
     *
     * @param index
     * @return
     */
    private File createLogFile(int index) {
        // Example: index 2 with business "pos" gives "2_pos_<yyyyMMddHHmm>_log.txt".
        String fileName = index + SPLIT_STR + business + SPLIT_STR + DateUtils.format(System.currentTimeMillis(), FORMAT_DATE_TIME) + SPLIT_STR + getLastName();
        try {
            File logFile = new File(logDir, fileName);
            // If the file already exists createNewFile leaves it as is, and that file is used.
            logFile.createNewFile();
            return logFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getLastName(){
        // Both the filter in init and new file names use this suffix, so they must agree on the
        // encryption setting.
        return encryptEnable && !StringUtils.isEmpty(encryptKey) ? ENTRY_LAST_NAME : LAST_NAME;
    }

}
