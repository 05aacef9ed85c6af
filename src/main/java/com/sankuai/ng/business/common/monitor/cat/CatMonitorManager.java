/*
 * Holds the process-wide monitoring service in a single lazily created instance; the service is
 * set by init and otherwise falls back to a no-op implementation.
 */
package com.sankuai.ng.business.common.monitor.cat;

public class CatMonitorManager {

    private ICatMonitorService mCatMonitorService;

    private CatMonitorManager() {
    }

    public static CatMonitorManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * 初始化，需要在调用之前被设置
     *
     * @param service {@link ICatMonitorService}
     */
    public void init(ICatMonitorService service) {
        if (service == null) {
            // A null service is rejected, with an empty message.
            throw new IllegalArgumentException("");
        }
        mCatMonitorService = service;
    }

    public ICatMonitorService getCatMonitorService() {
        if (mCatMonitorService == null) {
            // Without init, a no-op default is stored here, and a later init still replaces it.
            mCatMonitorService = new DefaultEmptyCatMonitorService();
        }
        return mCatMonitorService;
    }

    private static final class HOLDER {
        private static final CatMonitorManager INSTANCE = new CatMonitorManager();
    }

}
