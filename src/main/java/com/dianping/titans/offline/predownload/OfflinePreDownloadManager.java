/*
 * Holds bundle names asked for pre-download until an offline config arrives, then picks the
 * matching configs and passes them to OfflineCenter to download. Calls to download() go straight
 * through once a config is loaded and the center exists; otherwise they are queued in
 * mPreDownloadList. offlineHornReceived() rebuilds the bundle map, updates the on/off flag and
 * flushes the queue through the same filtering path, downloadByDDD. The queue is guarded by its
 * own lock; the map and flag are not.
 */
package com.dianping.titans.offline.predownload;

import com.dianping.titans.offline.OfflineCenter;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.dianping.titans.offline.entity.OfflineHornConfigEntity;
import com.dianping.titans.offline.util.GsonProvider;
import com.dianping.titans.offline.util.Reporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * des:预下载管理类
 */

public class OfflinePreDownloadManager {
    /**
     * Set from each accepted config; while false, downloadByDDD drops every request, including
     * queued ones flushed when a config arrives.
     */
    private boolean isOpenPreDownload;
    private final List<String> mPreDownloadList = new ArrayList<>();
    /**
     * Rebuilt from scratch for each accepted config; if two entries share a bundle name, the later
     * one wins.
     */
    private final Map<String, OfflineHornConfig> mHornBundleMap = new HashMap<>();//全量配置，键为bundleName

    private OfflinePreDownloadManager() {
    }

    public static OfflinePreDownloadManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public void download(List<String> bundleList) {
        // An empty map means no config has been accepted yet, or it held only null entries, so
        // requests wait in the queue instead of being matched against nothing.
        if (OfflineCenter.getInstance() == null || mHornBundleMap.size() == 0) {
            Reporter.getInstance().webLog("preDownload", "预下载框架通知下载，离线化配置还没回来：" + GsonProvider.getGson().toJson(bundleList));
            if (bundleList != null && bundleList.size() > 0) {
                synchronized (mPreDownloadList) {
                    mPreDownloadList.addAll(bundleList);
                }
            }
            return;
        }
        downloadByDDD(bundleList);
    }

    public void offlineHornReceived(OfflineHornConfigEntity hornConfigEntity) {
        if (hornConfigEntity == null) {
            return;
        }

        List<OfflineHornConfig> configList = hornConfigEntity.getConfigList();
        // A missing or empty list returns before any state changes, so the previous map and flag
        // stay in effect.
        if (configList == null || configList.size() == 0) {
            return;
        }

        isOpenPreDownload = hornConfigEntity.isOpenPreDownload();

        Reporter.getInstance().webLog("preDownload", "离线化配置回调：" + "[isOpenPreDownload:" + isOpenPreDownload + "，configList:" + GsonProvider.getGson().toJson(configList) + "]");
        mHornBundleMap.clear();
        for (OfflineHornConfig config : configList) {
            if (config == null) {
                continue;
            }
            String bundle = config.getBundleName();
            mHornBundleMap.put(bundle, config);
        }
        // Queued names are matched once against the new map and then cleared; names that do not
        // match are dropped, not kept for a later config.
        downloadByDDD(mPreDownloadList);
        synchronized (mPreDownloadList) {
            mPreDownloadList.clear();
        }
    }

    private void downloadByDDD(List<String> bundleList) {
        if (!isOpenPreDownload) {
            return;
        }

        if (bundleList == null || bundleList.size() == 0) {
            return;
        }

        List<OfflineHornConfig> dddBundleInfoList = new ArrayList<>();
        for (String bundle : bundleList) {
            if (bundle == null) {
                continue;
            }
            OfflineHornConfig config = mHornBundleMap.get(bundle);
            // A bundle passes only if it is in the map and both flags are true; for a request
            // ["a", "b"] where only "a" qualifies, one config is sent.
            if (config != null && config.isPreDownload() && config.isSwitcher()) {
                dddBundleInfoList.add(config);
            }
        }

        // The list is logged and passed on even when nothing matched.
        Reporter.getInstance().webLog("preDownload", "下载离线包：" + GsonProvider.getGson().toJson(dddBundleInfoList));
        if (OfflineCenter.getInstance() != null) {
            OfflineCenter.getInstance().downLoadBundle(dddBundleInfoList);
        }
    }

    /**
     * @desc 静态内部类创建实例
     */
    private static final class SingletonHolder {
        private static final OfflinePreDownloadManager sInstance = new OfflinePreDownloadManager();
    }
}
