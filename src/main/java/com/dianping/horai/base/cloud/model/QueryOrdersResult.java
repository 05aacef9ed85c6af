/*
 * Pairs a phone number with a list of OrderItem records, each giving an order's queue number,
 * status and several times held as longs. @Keep on both classes keeps the public fields intact
 * under shrinking.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class QueryOrdersResult {
    
    public String phoneNo;
    
    public List<OrderItem> orderList;
    
    @Keep
    public static class OrderItem {
    
        public String orderViewId;
        
        public String queueNo;
        
        public long addTime;
        
        public int status;
        
        public long passTime;
        
        public long mealTime;
        
        public long insertTime;
        
    }
    
}
