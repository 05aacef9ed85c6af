/*
 * Process-wide entry point. init creates the single BeeHive, which fills the shared static
 * executor, data reporter and main-thread handler, and establishBeeLine registers named BeeLines.
 * getBeeLine, establishBeeLine and fly call checkState, so init must run first. BeeLine schedules
 * bees through fly, which wraps a bee and the reporter in an UploadTask and runs it on the
 * executor. The handler turns Bee's what codes 1, 2 and 3 into FlyListener calls on the main
 * thread.
 */
package com.dianping.bee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.bee.uploaders.DefaultUploader;
import com.dianping.bee.uploaders.IDataUploader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A hive keeps a lot of bees, but he can't control them.
 * You can 1. set a data reporter to record the upload status,
 * 2. decide which thread pool should be used for uploading.
 */
public class BeeHive {
    /**
     * Optional configuration. Either getter may return null, in which case the constructor falls
     * back to a default.
     */
    public static interface BeeHiveBuilder {

        ExecutorService getExectorService();

        IDataUploader getDataReporter();
    }

    private static ExecutorService executorService;

    private static IDataUploader dataReporter;

    /**
     * Set by init. checkState treats null as not initialised.
     */
    private static BeeHive beeHive;

    /**
     * Keyed by line name. establishBeeLine rejects a name that is already registered.
     */
    private static Map<String, BeeLine> beeLineMap = new ConcurrentHashMap<String, BeeLine>();

    public static Handler mainHandler;

    /**
     * Read by Bee and BeeLine, and changed through setDebug.
     */
    static boolean isDebug = false;

    public synchronized static BeeHive init() {
        return init(null);
    }

    /**
     * Synchronized, so concurrent first calls create a single instance. Later calls return that
     * instance and ignore the builder.
     */
    public synchronized static BeeHive init(BeeHiveBuilder bulider) {
        if (beeHive == null) {
            beeHive = new BeeHive(bulider);
        }
        return beeHive;
    }

    /**
     * The constructor is public, and each construction overwrites the static executor, reporter
     * and handler shared by all lines.
     */
    public BeeHive(BeeHiveBuilder bulider) {
        executorService = (bulider == null) ? null : bulider.getExectorService();
        if (executorService == null) {
            // Fallback pool: it creates threads on demand and reuses idle ones, so concurrency is
            // bounded only by each BeeLine's maximum. Each thread runs at maximum priority.
            executorService = Executors.newCachedThreadPool(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MAX_PRIORITY);
                    return t;
                }
            });
        }
        dataReporter = (bulider == null) ? null : bulider.getDataReporter();
        if (dataReporter == null) {
            dataReporter = new DefaultUploader();
        }
        initMainHandler();
    }

    private void initMainHandler() {
        // Bound to the main looper, so listener callbacks run on the UI thread whichever worker
        // thread posted them.
        mainHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Object obj = msg.obj;
                // Messages that do not carry a Bee are ignored.
                if (obj == null || !(obj instanceof Bee)) {
                    return;
                }
                Bee bee = (Bee) obj;

                switch (msg.what) {
                // Unlike progress and end, the start callback is not filtered by the cancel flag.
                case 1:
                    bee.getFlyListener().flyStart(bee);
                    break;
                case 2:
                    if (!bee.isCancelled()) {
                        bee.getFlyListener().flying(bee, msg.arg1, msg.arg2);
                    }
                    break;
                case 3:
                    if (!bee.isCancelled()) {
                        bee.getFlyListener().flyEnd(bee);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Returns null for an unknown key.
     */
    public static BeeLine getBeeLine(String lineKey) {
        checkState();
        return beeLineMap.get(lineKey);
    }

    /**
     * Returns the hive for chaining. Rejects an empty key, a key already in use, or a null
     * builder.
     */
    public static BeeHive establishBeeLine(String lineKey, BeeLine.BeeLineBuilder builder) {
        checkState();
        if (TextUtils.isEmpty(lineKey)) {
            throw new IllegalArgumentException("Linekey can't be empty.");
        }
        if (beeLineMap.get(lineKey) != null) {
            throw new IllegalArgumentException("The beeline with key \"" + lineKey + "\" is existed!");
        }
        if (builder == null) {
            throw new IllegalArgumentException("You should configure your beeline with a non-null builder");
        }
        beeLineMap.put(lineKey, new BeeLine(builder));
        return beeHive;
    }

    /**
     * BeeLine calls this after it has checked for a free slot. No limit is applied here.
     */
    static void fly(Bee bee) {
        checkState();
        UploadTask task = new UploadTask(bee, dataReporter);
        executorService.execute(task);
    }

    private static void checkState() {
        if (beeHive == null) {
            throw new IllegalStateException("Bee needs be inited before used.");
        }
    }

    /**
     * Affects the debug history only of bees created after the change, because Bee allocates its
     * debug list in the constructor.
     */
    public static void setDebug(boolean isDebug) {
        BeeHive.isDebug = isDebug;
    }
}
