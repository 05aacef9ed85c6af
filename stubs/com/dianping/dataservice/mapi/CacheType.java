// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): how a request may use the response cache.
package com.dianping.dataservice.mapi;

public enum CacheType {
    DISABLED
}
