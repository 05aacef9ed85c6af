/*
 * Reply to one poll of the table selection result, giving the chosen table, a selection status and
 * a message.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

@Keep
public class TableSelectResultQueryModel {
    
    /**
     * queryTableSelectResult overwrites loopCnt with the caller's loop count on every non-null
     * reply.
     */
    public int loopCnt;

    public int status;

    public String orderId;
    
    public String tableCode;
    
    public String tableId;
    
    public String tableName;
    
    public String selectStatus;
    
    public String msg;
    
}
