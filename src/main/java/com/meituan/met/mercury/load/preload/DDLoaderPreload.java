/*
 * Preloads resource bundles in the background when the pre-download framework calls
 * preDownloadDDD. A worker thread filters the resource list, merges bundle names into one set per
 * channel, then asks each channel's DDLoader to batch-load its set from the network with
 * preloadTag set. It logs the grouped map once at the end. Nothing is returned and no callback is
 * given, so the caller only learns that the thread was started.
 */
package com.meituan.met.mercury.load.preload;

import android.text.TextUtils;

import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.utils.DDLog;
import com.meituan.met.mercury.load.utils.DDLogger;
import com.meituan.met.mercury.load.utils.DDUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.ipredownload.IPreDownloadDDD;
import com.sankuai.meituan.ipredownload.ResEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DDLoaderPreload implements IPreDownloadDDD {
    public DDLoaderPreload() {
    }

    @Override
    public void preDownloadDDD(final String version, final String key, final List<ResEntity> resList,
                               final Map<String, String> map) {
        // Empty input returns before any thread is created, so no thread is spawned for nothing to
        // do.
        if (null == resList || resList.size() <= 0) {
            return;
        }

        Jarvis.newThread("DDD-preload", new Runnable() {
            @Override
            public void run() {
                // Rechecks inside the thread and also reads enablePreload at run time, so the
                // flag's value when the thread runs decides whether any work happens.
                if (null == resList || resList.size() <= 0 || !DDLoadHornConfig.enablePreload) {
                    return;
                }

                // Group bundle names by channel; "msc" resources are skipped
                Map<String, Set<String>> allBundles = new HashMap<>();
                for (ResEntity resEntity : resList) {
                    // An entity counts only if it is flagged isDDD, has at least one bundle name,
                    // and has a non-empty channel other than "msc". Null entries are skipped
                    // rather than failing the loop.
                    if (resEntity == null || !resEntity.isDDD || DDUtils.collectionIsEmpty(resEntity.bundleNameList)
                            || TextUtils.isEmpty(resEntity.channel) || TextUtils.equals(resEntity.channel, "msc")) {
                        continue;
                    }
                    Set<String> bundles = null;
                    // Merging into a set per channel removes duplicates: entities {a, [x, y]} and
                    // {a, [y, z]} yield a -> {x, y, z}, so each bundle is requested once per
                    // channel.
                    if (allBundles.containsKey(resEntity.channel)) {
                        bundles = allBundles.get(resEntity.channel);
                    }
                    if (null == bundles) {
                        bundles = new HashSet<>();
                    }
                    bundles.addAll(resEntity.bundleNameList);
                    // The put is needed for a channel's first entity, when the set was just
                    // created; for later entities it stores the same set again.
                    allBundles.put(resEntity.channel, bundles);
                }

                // When no entity qualifies, no loader is called and nothing is logged.
                if (allBundles.size() > 0) {
                    DDLog ddLog = new DDLog("DDD preload start");
                    ddLog.putExtra("allBundles", allBundles.toString());
                    for (Map.Entry<String, Set<String>> entry : allBundles.entrySet()) {
                        if (null != entry) {
                            String channel = entry.getKey();
                            Set<String> bundles = entry.getValue();
                            // Each channel gets its own loader and its own batch call, so bundles
                            // of different channels are never mixed in one request.
                            DDLoader loader = DDLoaderManager.getLoader(channel);
                            DDLoadParams params = new DDLoadParams(0);
                            // A cached business SDK version, when present, is copied into the
                            // params; otherwise the params keep what DDLoadParams(0) set.
                            String cacheBusinessSdkVersion = DDLoaderContext.getCacheBusinessSdkVersion(channel);
                            if (!TextUtils.isEmpty(cacheBusinessSdkVersion)) {
                                params.setBusinessSdkVersion(cacheBusinessSdkVersion);
                            }

                            params.preloadTag = 1;
                            // The load is network-only and passes a null callback, so results and
                            // failures are not seen here.
                            loader.batchLoadResources(bundles, DDLoadStrategy.NET_ONLY, params, null);
                        }
                    }

                    // Logged after every channel has been handed to its loader, whether or not
                    // those loads have finished, so the log shows what was requested, not
                    // outcomes.
                    DDLogger.d(ddLog);
                }
            }
        }).start();
    }
}
