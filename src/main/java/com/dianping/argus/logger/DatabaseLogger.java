/*
 * Stores each log entry through DatabaseHelper on a dedicated database thread, then schedules
 * upload work: log and statistics tasks on an upload thread and image tasks on an image thread.
 * Each of the three HandlerThreads runs its posted work in order, so database writes are
 * serialized separately from uploads. The reporters and the configure-change listener are set from
 * outside after getInstance and read back through getters. TaskPool builds the five upload task
 * objects once, so the same Runnable instances are posted repeatedly.
 */
package com.dianping.argus.logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.model.DBBlock;
import com.dianping.argus.model.IConfigureChangeListener;
import com.dianping.argus.model.uploadtask.ImageUploadTask;
import com.dianping.argus.model.uploadtask.LogUploadTask;
import com.dianping.argus.model.uploadtask.StatisticsUploadTask;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class DatabaseLogger implements Logger {

    private static final String TAG = "DatabaseLogger";
    private static DatabaseLogger instance;
    protected DatabaseHelper mDatabaseHelper;

    protected HandlerThread imageThread;
    protected Handler imageHandler;
    protected HandlerThread logThread;
    protected Handler logHandler;
    protected HandlerThread dbThread;
    protected Handler dbHandler;

    protected IDataReporter logReporter;
    protected IDataReporter imageReporter;
    protected IConfigureChangeListener configureChangeListener;
    protected TaskPool taskPool;

    /**
     * The three handlers are started before TaskPool is built, and every task receives this
     * logger.
     */
    private DatabaseLogger(Context context) {
        this.mDatabaseHelper = new DatabaseHelper(context);
        this.initImageHandler();
        this.initUploadHandler();
        this.initDBHandler();
        this.taskPool = new TaskPool(this);
    }

    private void initUploadHandler() {
        // Background priority keeps upload work below the priority of the app's foreground
        // threads.
        this.logThread = new HandlerThread("argus_upload_thread", Process.THREAD_PRIORITY_BACKGROUND);
        this.logThread.start();
        this.logHandler = new Handler(this.logThread.getLooper());
    }

    private void initDBHandler() {
        this.dbThread = new HandlerThread("argus_db_thread", Process.THREAD_PRIORITY_BACKGROUND);
        this.dbThread.start();
        this.dbHandler = new Handler(this.dbThread.getLooper());
    }

    private void initImageHandler() {
        this.imageThread = new HandlerThread("argus_image_thread", Process.THREAD_PRIORITY_BACKGROUND);
        this.imageThread.start();
        this.imageHandler = new Handler(this.imageThread.getLooper());
    }

    public DatabaseHelper getDatabaseHelper() {
        return this.mDatabaseHelper;
    }

    /**
     * Creates the logger on the first call; later calls return the same object and ignore their
     * context.
     */
    public static DatabaseLogger getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseLogger(context);
        }
        return instance;
    }

    @Override
    public void newLog(final String type, final String tag, final String message, final JSONObject extraInfo) {
        this.newLog(type, tag, message, "", extraInfo);
    }

    @Override
    public void newLog(final String type, final String tag, final String message, final String imagePath, final JSONObject extraInfo) {
        // The insert runs on dbThread, so the calling thread does not touch the database here.
        this.dbHandler.post(new Runnable() {
            @Override
            public void run() {
                // Logs without an image store an empty imageId.
                String imageId = "";
                if (!TextUtils.isEmpty(imagePath)) {
                    // A random UUID with the current time appended; the log row refers to the
                    // image row by this same id.
                    imageId = UUID.randomUUID().toString() + System.currentTimeMillis();
                    mDatabaseHelper.insertImage(imagePath, imageId, System.currentTimeMillis());
                }
                mDatabaseHelper.insertLog(type, System.currentTimeMillis(), tag, message, imageId, extraInfo.toString());
                try {
                    // Every insert triggers a normal upload attempt, and exceptions while posting
                    // are caught and logged so they do not escape the database thread's runnable.
                    pushLog(false);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void forceUpload() {
        // Posts from the caller's thread directly, without going through dbHandler first.
        this.pushLog(true);
    }

    private void pushLog(boolean isForceUpload) {
        // Forced mode swaps in the force variants of the log and statistics tasks; both go to
        // logHandler and run one after another.
        if (isForceUpload) {
            this.logHandler.post(this.taskPool.getForceLogUploadTask());
            this.logHandler.post(this.taskPool.getForceStatisticsUploadTask());
        } else {
            this.logHandler.post(this.taskPool.getNormalLogUploadTask());
            this.logHandler.post(this.taskPool.getNormalStatisticsUploadTask());
        }
        // The image task is posted in both modes to its own thread, so image uploads do not wait
        // behind log uploads.
        this.imageHandler.post(this.taskPool.getImageUploadTask());
    }

    public void setLogReporter(IDataReporter logReporter) {
        this.logReporter = logReporter;
    }

    public IDataReporter getLogReporter() {
        return logReporter;
    }

    public void setImageReporter(IDataReporter imageReporter) {
        this.imageReporter = imageReporter;
    }

    public IDataReporter getImageReporter() {
        return imageReporter;
    }

    public void setConfigureChangeListener(IConfigureChangeListener configureChangeListener) {
        this.configureChangeListener = configureChangeListener;
    }

    public IConfigureChangeListener getConfigureChangeListener() {
        return configureChangeListener;
    }

    public Handler getLogHandler() {
        return this.logHandler;
    }

    public TaskPool getTaskPool() {
        return this.taskPool;
    }

    /**
     * Closes the helper but leaves the three threads running.
     */
    public void close() {
        this.mDatabaseHelper.close();
    }

    /**
     * Runs on the caller's thread and deletes the image files named by stored image rows first,
     * because those paths are only known from the rows, then deletes every row.
     */
    public void clear() {
        DBBlock block = this.mDatabaseHelper.getAllImages();
        for (JSONObject item : block.itemArray) {
            String path = item.optString("path");
            // Rows with an empty path, or whose file is already gone, are skipped.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        this.mDatabaseHelper.deleteAll();
    }

    /**
     * Holds one instance of each upload task, created once per logger; the normal and force
     * variants are built with the same logger and differ here only in the boolean flag.
     */
    public class TaskPool {
        private LogUploadTask normalLogUploadTask;
        private LogUploadTask forceLogUploadTask;
        private ImageUploadTask imageUploadTask;
        private StatisticsUploadTask normalStatisticsUploadTask;
        private StatisticsUploadTask forceStatisticsUploadTask;

        public TaskPool(DatabaseLogger databaseLogger) {
            this.normalLogUploadTask = new LogUploadTask(databaseLogger, false);
            this.forceLogUploadTask = new LogUploadTask(databaseLogger, true);
            this.imageUploadTask = new ImageUploadTask(databaseLogger);
            this.normalStatisticsUploadTask = new StatisticsUploadTask(databaseLogger, false);
            this.forceStatisticsUploadTask = new StatisticsUploadTask(databaseLogger, true);
        }

        public LogUploadTask getForceLogUploadTask() {
            return this.forceLogUploadTask;
        }

        public StatisticsUploadTask getForceStatisticsUploadTask() {
            return this.forceStatisticsUploadTask;
        }

        public ImageUploadTask getImageUploadTask() {
            return this.imageUploadTask;
        }

        public LogUploadTask getNormalLogUploadTask() {
            return this.normalLogUploadTask;
        }

        public StatisticsUploadTask getNormalStatisticsUploadTask() {
            return this.normalStatisticsUploadTask;
        }
    }
}
