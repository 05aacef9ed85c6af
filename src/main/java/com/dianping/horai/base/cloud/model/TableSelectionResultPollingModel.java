/*
 * Reply to a table selection submit: a result flag plus polling interval and polling count values.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

@Keep
public class TableSelectionResultPollingModel {
    
    public boolean result;

    public int pollingInterval;

    public int pollingCount;
    
}
