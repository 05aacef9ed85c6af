/*
 * Response holder for a list of ConfirmItem records, each describing one order with its table
 * type, party size, contact phone, source and shop. @Keep on both classes stops shrinking from
 * renaming the public fields.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ConfirmListResult {
    
    public List<ConfirmItem> confirmList;
    
    @Keep
    public static class ConfirmItem {
        
        public String orderViewId;
        
        /**
         * insertTime and addTime are strings here, while QueryOrdersResult and
         * QueueOrderDetailModel hold their times as longs.
         */
        public String insertTime;
        
        public String addTime;
        
        public int tableType;
        
        public int peopleCount;
        
        public String tableTypeName;
        
        public String phoneNo;
        
        public int source;
        
        public long dpShopId;
        
    }
    
}
