/*
 * Base for download jobs that run as Runnables and order themselves by priority. run takes a
 * cross-process file lock named after expectMd5, delegates the actual work to realRun, and
 * releases the lock in finally. Any exception escaping realRun becomes a DDLoaderException, is
 * reported, and is passed to the TaskCallback through onFail, while onStart, onSuccess and onFail
 * also move taskState. Report events carry the business, name and version, which stay null until
 * setResourceInfo is called.
 */
package com.meituan.met.mercury.load.repository.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.met.mercury.load.core.DDDProcessLock;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.report.DDReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDownloadTask implements Runnable, Comparable<AbstractDownloadTask> {

    /**
     * 优先级，{@link AbstractDownloadTask#compareTo} 方法使用
     */
    public static final int PRIORITY_LOW  = 1;
    public static final int PRIORITY_NORMAL  = 5;
    public static final int PRIORITY_HIGH  = 9;
    /**
     * Public and mutable; compareTo reads it on every comparison.
     */
    public int priority = PRIORITY_NORMAL;

    protected String business;
    protected String resourceName;
    protected String resourceVersion;

    protected String expectMd5;
    protected File destFile;
    protected File preloadFile;

    protected DDDProcessLock dddProcessLock;
    protected TaskCallback taskCallBack;
    protected boolean fileAlreadyCached;
    protected TaskStateEnum taskState = TaskStateEnum.UNSTART;

    protected int preloadTag = 0;

    // 下载是否有预置文件
    protected boolean hasPreloadFile = false;
    // 是否限制在 WiFi 下载
    protected boolean limitWifi = false;

    /**
     * Returns this.priority minus another.priority. For example, HIGH (9) against LOW (1) gives 8,
     * so in ascending natural order a low-priority task sorts before a high-priority one, and
     * equal priorities give 0.
     */
    @Override
    public int compareTo(@NonNull AbstractDownloadTask another) {
        return this.priority - another.priority;
    }

    public File getDestFile() {
        return destFile;
    }

    public File getPreloadFile() {
        return preloadFile;
    }

    public TaskCallback getTaskCallBack() {
        return taskCallBack;
    }

    public boolean isFileAlreadyCached() {
        return fileAlreadyCached;
    }

    public void setTaskCallBack(TaskCallback callback) {
        this.taskCallBack = callback;
    }

    public void setResourceInfo(String business, String resourceName, String resourceVersion) {
        this.business = business;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
    }

    /**
     * Builds the DDDBundleDownload event with success as 1 or 0, errStr only on failure, the
     * preload flag, and the error code as a decimal string.
     */
    protected void reportDownload(String from, long cost, boolean success, int errorCode, String errStr) {
        Map<String, String> map = new HashMap<>();
        map.put("downloadType", from);
        map.put("success", success ? "1" : "0");
        if (!success) {
            map.put("errStr", errStr);
        }
        map.put("hasPreloadFile", hasPreloadFile ? "1" : "0");
        map.put("error_code", errorCode + "");
        report("DDDBundleDownload", (float) cost, map);
    }

    protected void report(String requestEvent, long cost, boolean success, int errorCode, String errStr) {
        Map<String, String> map = new HashMap<>();
        map.put("success", success ? "1" : "0");
        map.put("error_code", errorCode + "");
        if (!success) {
            map.put("errStr", errStr);
        }
        report(requestEvent, (float) cost, map);
    }

    protected void report(String requestEvent, Float cost, Map<String, String> map) {
        DDReporter.getInstance().sendReport(business, resourceName, resourceVersion, requestEvent, cost, map);
    }

    /**
     * The lock path is the config folder plus expectMd5 plus .lock, so tasks with the same
     * expected MD5 share one lock. If lock throws, the lock is released and dropped, and the task
     * then runs without it instead of failing.
     */
    protected void processLock() {
        dddProcessLock = DDDProcessLock.of(DDLoaderContext.getConfigFolder() + File.separator + expectMd5 + ".lock");
        try {
            dddProcessLock.lock();
        } catch (Exception e) {
            dddProcessLock.unlock();
            dddProcessLock = null;
        }
    }

    /**
     * Does nothing when no lock is held, as after a failed processLock. Clearing the field keeps a
     * second call from unlocking twice.
     */
    protected void processUnLock() {
        if (dddProcessLock != null) {
            dddProcessLock.unlock();
            dddProcessLock = null;
        }
    }

    protected void onStart() {
        taskState = TaskStateEnum.WORKING;
        if (taskCallBack != null) {
            taskCallBack.onStart(this);
        }
    }

    protected void onSuccess(long cost, int httpStatusCode) {
        taskState = TaskStateEnum.SUCCESS;
        if (taskCallBack != null) {
            taskCallBack.onSuccess(this,cost, httpStatusCode);
        }
    }

    protected void onFail(Exception e) {
        taskState = TaskStateEnum.FAIL;
        if (taskCallBack != null) {
            taskCallBack.onFail(this, e);
        }
    }

    @Override
    public void run() {
        try {
            processLock();
            realRun();
        } catch (Exception e) {
            // Other exceptions are wrapped with code -1 and their toString in the message, so
            // onFail from this path always receives a DDLoaderException.
            if (!(e instanceof DDLoaderException)) {
                e = new DDLoaderException((short) -1, "download abstract exception: " + e.toString(), resourceName, resourceVersion);
            }
            // Fills in the task's resource name when the thrown exception left it empty, so the
            // failure names its resource.
            if (TextUtils.isEmpty(((DDLoaderException) e).getResourceName())) {
                ((DDLoaderException) e).setResourceName(resourceName);
            }
            Map<String, String> map = new HashMap<>();
            map.put("error_msg", e.toString());
            // Sent with zero cost under its own event name before the callback is told.
            DDReporter.getInstance().sendReport(business, resourceName, resourceVersion, "DDDAbstractE", 0f, map);
            onFail(e);
        } finally {
            // Runs on success and failure alike, releasing any lock taken by processLock.
            processUnLock();
        }
    }

    /**
     * Does the download work; any exception it throws is caught and handled by run.
     */
    protected abstract void realRun();

    /**
     * Every hook is an empty default, so subclasses override only the events they need.
     */
    public abstract static class TaskCallback {
        protected void onSuccess(AbstractDownloadTask task, long cost, int httpStatusCode) {
        }

        protected void onStart(AbstractDownloadTask task) {
        }

        protected void onFail(AbstractDownloadTask task, Exception e) {
        }
    }
}
