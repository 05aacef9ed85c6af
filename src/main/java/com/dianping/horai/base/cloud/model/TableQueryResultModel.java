/*
 * Three-level reply for the table status query: TableStatusGroup entries hold TableTypeGroup
 * entries, which each hold TableInfo rows. TableSelectionManager.queryTableStatus hands the
 * top-level list to its caller.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TableQueryResultModel {
    
    public List<TableStatusGroup> data;
    
    @Keep
    public static class TableStatusGroup {
        
        /**
         * status is a boxed Integer, as in TableInfo, so it can be null; unboxing it into an int
         * without a check throws.
         */
        public Integer status;
        
        public String statusDesc;
        
        public List<TableTypeGroup> tableTypes;
        
        public String defaultTableTypeName;
        
    }
    
    @Keep
    public static class TableTypeGroup {
        
        /**
         * Boxed as well, so a missing type id stays null instead of becoming 0.
         */
        public Integer tableTypeId;
        
        public String tableTypeName;
        
        public List<TableInfo> tables;
        
    }
    
    @Keep
    public static class TableInfo {
        
        public Integer status;
        
        public int peopleCount;
        
        public String tableId;
        
        public String tableCode;
        
        public String tableName;
        
    }
    
}
