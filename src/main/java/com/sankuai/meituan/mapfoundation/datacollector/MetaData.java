/*
 * Parameters for one model view or model click event. DataCollector.modelView and modelClick read
 * these package-private fields directly.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

import java.util.Map;

public final class MetaData {
    String channel;
    String pageInfoKey;
    String businessID;
    String cID;
    Map<String, Object> extraData;

    public MetaData(String channel, String pageInfoKey, String businessID, String cID, Map<String, Object> extraData) {
        this.channel = channel;
        this.pageInfoKey = pageInfoKey;
        this.businessID = businessID;
        this.cID = cID;
        this.extraData = extraData;
    }
}
