/*
 * Process-wide monitor service that sends bundle-service and offline-cache metrics through the pv4
 * call inherited from BaseMonitorService. It reports the device UUID as its union id. setUp must
 * run with a Context before getInstance returns anything but null, and later setUp calls are
 * ignored.
 */
package com.sankuai.meituan.bundle.service.util;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.uuid.GetUUID;

public class DefaultMonitorService extends BaseMonitorService {
    private static volatile DefaultMonitorService mMonitorService;
    private String mUnionId;

    private DefaultMonitorService(Context context, int type) {
        super(context, type);
        mUnionId = GetUUID.getInstance().getUUID(context);
    }

    /**
     * Double-checked locking on the volatile field builds the instance only once, so the context
     * and type of the first caller are kept.
     */
    public static void setUp(Context context, int type) {
        if (mMonitorService == null) {
            synchronized (DefaultMonitorService.class) {
                if (mMonitorService == null) {
                    mMonitorService = new DefaultMonitorService(context, type);
                }
            }
        }
    }

    public static DefaultMonitorService getInstance() {
        return mMonitorService;
    }

    @Override
    protected String getUnionid() {
        return mUnionId;
    }

    public void reportBundleService(String name, int error) {
        reportBundleService(name, error, 0, 0);
    }

    public void reportBundleService(String name, int error, int value1, int value2) {
        pv4(0, name, 0, 8, error, 0, value1, value2, "", "");
    }

    public void reportOfflineRequestMeta(int status, int netError) {
        pv4(0, "knb-offline-v2", 0, 8, status, 0, 0, netError, "", "");
    }

    public void reportOfflineHit(String url, int category) {
        pv4(0, "offline_" + url, 0, 0, category, 0, 0, 0, "", "");
    }
}
