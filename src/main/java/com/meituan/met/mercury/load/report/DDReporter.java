/*
 * Gatekeeper for Babel reports of resource events. sendReport drops calls with missing fields or
 * when enableBabel is off, and samples visit and clear events at configured percentages. Reports
 * that get through are wrapped in BabelReportTask objects and handed to a small thread pool built
 * over a PriorityBlockingQueue. The lazily created singleton owns that pool and the Random
 * instances, so all callers share one sampling stream per event type. Callers either pass a
 * DDResource, whose business, name and version are read out, or pass those strings directly.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.utils.ThreadPoolUtils;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DDReporter {
    public static final String DDD_BUNDLE_VISIT = "DDDBundleVisit";

    public static final String DDD_BUNDLE_FETCH = "DDDBundleFetch";

    public static final String DDD_BUNDLE_CLEAR = "DDDBundleClear";
    public static final String DDD_BUNDLE_DOWNLOAD = "DDDBundleDownload";
    public static final String DDD_BUNDLE_DELTA_PATCH = "DDDBundleDeltaPatch";
    public static final String DDD_BUNDLE_UNZIP = "DDDBundleUnzip";

    public static final int BABEL_ERROR_CODE_SYS = 100;
    public static final int BABEL_ERROR_CODE_SUCESS = 0;
    public static final int BABEL_ERROR_CODE_DOWNLOAD_FAIL = 101;
    public static final int BABEL_ERROR_CODE_UNZIP_FAIL = 102;
    public static final int BABEL_ERROR_CODE_DIFF_FAIL = 103;

    public static final String BABEL_KEY_STRATEGY = "strategy";
    public static final int APP_START_STRATEGY = 0;
    public static final int NET_STRATEGY = 10;
    public static final int VERSION_OVERRIDE_STRATEGY = 20;
    public static final int VERSION_PATH_OVERRIDE_STRATEGY = 21;
    public static final int TIME_INVALID_STRATEGY = 30;
    public static final int STORE_THRESHOLD_STRATEGY = 40;
    public static final int PRESET_OVERRIDE_STRATEGY = 50;
    public static final int ZOMBIE_FILE_STRATEGY = 60;
    public static final int PRELOAD_RESOURCE_STRATEGY = 70;
    public static final int PRELOAD_RESOURCE_LATER_STRATEGY = 71;
    public static final int PIKE_PUSH_STRATEGY = 90;
    public static final int PIKE_PUSH_INFO_STRATEGY = 91;

    public static final int BIZ_STRATEGY = 100;
    public static final int RESOURCE_INDEX_INVALID_STRATEGY = 120;
    public static final int MSC_BUNDLE_STRATEGY = 130;
    public static final int BREAKPOINT_FILE_STRATEGY = 110;

    public static final String BABEL_KEY_PATH = "path";
    public static final String BABEL_KEY_ERR_STR = "errStr";
    public static final String BABEL_KEY_ERROR_CODE = "error_code";

    public static final String BABEL_DOWNLOAD_FULL = "full";
    public static final String BABEL_DOWNLOAD_DIFF = "diff";
    public static final String BABEL_DOWNLOAD_ZIP = "xzip";

    public static final String BABEL_DOWNLOAD_PRELOAD_FULL = "preloadFull";
    public static final String BABEL_DOWNLOAD_PRELOAD_DIFF = "preloadDiff";
    public static final String BABEL_DOWNLOAD_PRELOAD_ZIP = "preloadXzip";

    private ThreadPoolExecutor poll;
    private static final String THREAD_DESC_PREFIX = "DDReporter";

    private Random mVisitRandom;
    private Random mClearRandom;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DDReporter ddReporter;

    private DDReporter() {
        // A PriorityBlockingQueue only accepts Comparable elements, so queued tasks must be
        // Comparable; AbstractDDReportTask subclasses are, and they wait in compareTo order,
        // lowest priority value first.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        poll = ThreadPoolUtils.getThreadPool(THREAD_DESC_PREFIX, 1, 2,
                10L,
                TimeUnit.SECONDS,
                queue);

        if (null == mVisitRandom) {
            mVisitRandom = new Random();
        }
    }

    public static DDReporter getInstance() {
        if (null == ddReporter) {
            synchronized (DDReporter.class) {
                if (null == ddReporter) {
                    ddReporter = new DDReporter();
                }
            }
        }

        return ddReporter;
    }

    /**
     * nextDouble is in [0, 1), so the result is 0 to 99; for example, a draw of 0.437 gives 43.
     */
    public int nextVisitRandom() {
        if (null == mVisitRandom) {
            mVisitRandom = new Random();
        }

        return (int) (mVisitRandom.nextDouble() * 100);
    }

    /**
     * Clear events use a separate generator, created on first use, with the same 0 to 99 range.
     */
    public int nextClearRandom() {
        if (null == mClearRandom) {
            mClearRandom = new Random();
        }

        return (int) (mClearRandom.nextDouble() * 100);
    }

    public boolean reportSample(String key) {
        boolean canReport;
        if (TextUtils.equals(DDD_BUNDLE_VISIT, key)) {
            // A report passes when the draw is below the sample setting. With babelVisitSample 30,
            // draws 0 to 29 report, about 30 percent; a setting of 100 or more always reports, and
            // 0 or less never does.
            canReport = nextVisitRandom() < DDLoadHornConfig.babelVisitSample ? true : false;
        } else if (TextUtils.equals(DDD_BUNDLE_CLEAR, key)) {
            canReport = nextClearRandom() < DDLoadHornConfig.babelClearSample ? true : false;
        } else {
            // Every key other than visit and clear is reported without sampling.
            canReport = true;
        }

        return canReport;
    }

    public void sendReport(DDResource resource, String key, Float value, Map<String, String> extraTagMap) {
        // enableBabel is checked here too, so a disabled switch returns before the resource is
        // read.
        if (null == resource || !DDLoadHornConfig.enableBabel) {
            return;
        }

        sendReport(resource.getBusiness(), resource.getName(), resource.getVersion(), key, value, extraTagMap);
    }

    public void sendReport(String business, String resourceName, String resourceVersion, String key, Float value, Map<String, String> extraTagMap) {
        // A null value or an empty business or key drops the report silently; resourceName and
        // resourceVersion may be empty.
        if (TextUtils.isEmpty(business) || TextUtils.isEmpty(key) || null == value || !DDLoadHornConfig.enableBabel) {
            return;
        }

        // Sampling runs after validation, so invalid calls never use up random draws.
        if (!reportSample(key)) {
            return;
        }

        BabelReportTask reportTask = new BabelReportTask(business, resourceName, resourceVersion, key, value, extraTagMap);

        // Reading the field into a local means the null check and execute use the same reference;
        // without a pool the report is dropped.
        ThreadPoolExecutor poll = this.poll;
        if (null != poll) {
            poll.execute(reportTask);
        }
    }
}
