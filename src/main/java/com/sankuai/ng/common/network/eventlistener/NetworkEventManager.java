/*
 * Single process-wide holder, reached through getInstance, for what the network event classes
 * share. It holds a provider that supplies the monitor switch and the log folder, one executor for
 * file writes, and three atomic request counters. Until init is called, getProvider installs a
 * default that reports monitoring closed and no folder, so listeners record nothing rather than
 * failing.
 */
package com.sankuai.ng.common.network.eventlistener;

import com.sankuai.ng.common.threadpool.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Network耗时统计记录管理类
 */
public final class NetworkEventManager {

    /**
     * 日志路径与监控开关的提供者
     */
    private NetworkEventManager.INetworkEventManagerProvider provider;

    public interface INetworkEventManagerProvider {
        boolean isOpenMonitor();

        String getLogPathDir();
    }

    private NetworkEventManager() {

    }

    /**
     * 静态内部类
     */
    private static final class HOLDER {
        /**
         * Built on the first getInstance, when the holder class loads; the JVM loads it once, even
         * with several threads calling.
         */
        private static final NetworkEventManager INSTANCE = new NetworkEventManager();
    }

    //Thread pool
    private final ExecutorService executorService = Schedulers.serialNewThread("EXECUTOR_SERVICE");

    public static NetworkEventManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Replaces any provider, including the default that getProvider may already have installed.
     */
    public void init(NetworkEventManager.INetworkEventManagerProvider provider) {
        this.provider = provider;
    }

    public NetworkEventManager.INetworkEventManagerProvider getProvider(){
        if(provider == null) {
            provider = new INetworkEventManagerProvider() {
                @Override
                public boolean isOpenMonitor() {
                    return false;
                }

                @Override
                public String getLogPathDir() {
                    // A null folder never reaches getNetLogName through this default, since
                    // saveToFile runs only after isMonitorClose sees monitoring open, and this
                    // default reports it closed.
                    return null;
                }
            };
        }

        return provider;
    }

    // 请求总数
    private final AtomicLong totalCount = new AtomicLong(0);

    // 请求超时数
    private final AtomicLong timeoutCount = new AtomicLong(0);

    // 请求错误数
    private final AtomicLong failedCount = new AtomicLong(0);


    /**
     * Each counter is an AtomicLong, so increments from several network threads are not lost.
     */
    public void addTotalCount() {
        totalCount.incrementAndGet();
    }

    public void addTimeOutCount() {
        timeoutCount.incrementAndGet();
    }

    public void addFailedCount() {
        failedCount.incrementAndGet();
    }

    public long getTotalCount() {
        return totalCount.get();
    }

    public long getTimeoutCount() {
        return timeoutCount.get();
    }

    public long getFailedCount() {
        return failedCount.get();
    }


    /**
     * The counters are cleared one at a time, so a reader running at the same moment can see some
     * zeroed and others not.
     */
    public void reset() {
        totalCount.set(0);
        failedCount.set(0);
        timeoutCount.set(0);
    }


    public ExecutorService getExecutorService() {
        return executorService;
    }
}
