/*
 * No-op monitoring service whose methods discard every report; it is the fallback when no service
 * has been set.
 */
package com.sankuai.ng.business.common.monitor.cat;

public final class DefaultEmptyCatMonitorService implements ICatMonitorService {

    @Override
    public void report(CatHttpInfo info) {

    }

    @Override
    public void reportHttpDns(String host, java.util.List<String> dns) {

    }
}
