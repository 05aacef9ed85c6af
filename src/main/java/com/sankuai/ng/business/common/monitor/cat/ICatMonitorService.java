/*
 * Monitoring sink for HTTP call records and per-host DNS lists.
 */
package com.sankuai.ng.business.common.monitor.cat;

public interface ICatMonitorService {

    void report(CatHttpInfo info);

    void reportHttpDns(String host, java.util.List<String> dns);
}
