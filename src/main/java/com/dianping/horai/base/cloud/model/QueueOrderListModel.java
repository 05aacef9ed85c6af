/*
 * Serializable payload for the queue list: the orders themselves, waiting information per table
 * type, and a confirm count. Each TableWaitInfo also carries the order next to be called for its
 * type, decoded under the JSON name willBeCalledOrder.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class QueueOrderListModel implements Serializable {
    
    /**
     * Both lists and willBeCalledOrder are nullable, so check them before iterating or reading.
     */
    @Nullable
    public List<QueueOrderDetailModel> orderList;
    
    @Nullable
    public List<TableWaitInfo> tableInfoList;
    
    public int confirmCount;
    
    @Keep
    public static class TableWaitInfo implements Serializable {
    
        public int tableType;
        
        /**
         * 桌台类型标识
         */
        @Nullable
        public String tableTypeFlag;
    
        @Nullable
        public String tableTypeName;
        
        /**
         * min and max are bounds for the table type, and waitCount is how many orders wait for it.
         */
        public int min;
        
        public int max;
        
        public int waitCount;
    
        /**
         * 即将被叫号的排队卡
         */
        @SerializedName("willBeCalledOrder")
        @Nullable
        public QueueOrderDetailModel willBeCalledOrder;
        
    }
    
}
