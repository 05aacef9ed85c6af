/*
 * Makes a native library available through DynLoader and reports progress to a CallBack using
 * numeric step codes. Once the loader's init listener fires, a library already present is loaded
 * directly (step 1); otherwise it is downloaded and then loaded (step 2), and a failed download
 * reports step 3. A failed load on either path hands over to loadFailRetry, which retries every
 * five seconds on a single background thread and adds the attempt count to a base of 10 or 20.
 */
package com.meituan.mquic.base.util;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynLoaderInitListener;
import com.meituan.android.loader.DynParams;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SoUtil {

    public interface CallBack {
        void onSuccess(int step);

        void onFailed(int step);
    }

    private static final String TAG = "DynLoader";

    /**
     * One thread runs all retries, so scheduled attempts never overlap.
     */
    private static final ScheduledExecutorService scheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("MquicFailLoadRetry");
    /**
     * Attempt counter shared by every library and every retry chain; it is only ever incremented,
     * so a later chain starts from where earlier ones stopped.
     */
    private static final AtomicInteger soLoadTimes = new AtomicInteger(0);

    /**
     * Each call bumps the counter, then tries again after 5000 ms. Trace with base 10: the first
     * retry runs with count 1 and reports 11 on success or failure; a failure reschedules with
     * count 2 (12), then 3 (13), then 4, and once the count passes 3 a failed attempt neither
     * reports nor reschedules.
     */
    private static void loadFailRetry(final String soName, final CallBack callBack, final int baseCode) {
        soLoadTimes.incrementAndGet();
        scheduledExecutorService.schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean loadSuccess = DynLoader.load(soName);
                if (loadSuccess) {
                    NetMonitorLog.log(TAG,"加载 lib" + soName + ".so SUCCESS from loadFailRetry, soLoadTimes: " + soLoadTimes.get());
                    callBack.onSuccess(baseCode + soLoadTimes.get());
                } else {
                    if (soLoadTimes.get() <= 3) {
                        NetMonitorLog.log(TAG,"加载 lib" + soName + ".so failed from loadFailRetry, soLoadTimes: " + soLoadTimes.get());
                        callBack.onFailed(baseCode + soLoadTimes.get());
                        loadFailRetry(soName, callBack, baseCode);
                    }
                }
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * DynLoader检测so是否存在
     */
    public synchronized static void loadDynSo(final String soName, final CallBack callBack) {
        NetMonitorLog.log(TAG,"registerInitListener start");
        // The load-or-download decision runs only after the loader reports that its initialisation
        // is finished.
        DynLoader.registerInitListener("mquic", new DynLoaderInitListener() {

            @Override
            public void onInitFinish() {
                NetMonitorLog.log(TAG,"registerInitListener finish");
                //so存在,判断是否加载
                if (DynLoader.available(soName, 1)) {
                    final boolean loadSuccess = DynLoader.load(soName);
                    if (loadSuccess) {
                        // Success is reported before logging, so the log line comes after any work
                        // the callback does.
                        callBack.onSuccess(1);
                        NetMonitorLog.log(TAG,"加载 lib" + soName + ".so SUCCESS ");
                    } else {
                        callBack.onFailed(1);
                        NetMonitorLog.log(TAG,"加载 lib" + soName + ".so failed");
                        loadFailRetry(soName, callBack, 10);
                    }
                } else {
                    //so不存在,下载so
                    NetMonitorLog.log(TAG,"准备下载..");
                    List<String> soNames = new ArrayList<>();
                    soNames.add(soName);
                    DynParams params = new DynParams.DynParamsBuilder()
                            .withSoFileParams(soNames)
                            .build();
                    DynLoader.toggleDownload(new DynLoaderDownloadCallBack() {
                        @Override
                        public void onDynDownloadSuccess() {
                            NetMonitorLog.log(TAG,"toggleDownload 下载 SUCCESS");
                            final boolean loadSuccess = DynLoader.load(soName);
                            if (loadSuccess) {
                                callBack.onSuccess(2);
                                NetMonitorLog.log(TAG,"toggleDownload 加载 lib" + soName + ".so SUCCESS ");
                            } else {
                                callBack.onFailed(2);
                                NetMonitorLog.log(TAG,"toggleDownload 加载 lib" + soName + ".so failed");
                                loadFailRetry(soName, callBack, 20);
                            }
                        }

                        @Override
                        public void onDynDownloadFailure() {
                            // No retry follows a failed download.
                            callBack.onFailed(3);
                            NetMonitorLog.log(TAG,"下载 ERROR");
                        }
                    }, params, false);
                }
            }
        });
    }

}
