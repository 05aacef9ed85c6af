/*
 * Caches the shop's table types in one process-wide instance. It loads them from ShopConfigManager
 * when first read empty and writes single-table edits back to it as a copied list.
 */
package com.dianping.horai.dataservice;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.model.TableTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class TableDataService {

    private static TableDataService instance;
    private List<TableTypeInfo> tableList = new ArrayList<>();

    private TableDataService(){}

    public static TableDataService getInstance() {
        if (instance == null) {
            instance = new TableDataService();
        }
        return instance;
    }

    /**
     * Reloads from ShopConfigManager whenever the cache is null or empty; otherwise returns the
     * cached list object itself.
     */
    public List<TableTypeInfo> getTableList() {
        if (tableList == null || tableList.size() == 0) {
            tableList = ShopConfigManager.getInstance().getTableList();
        }
        return tableList;
    }

    /**
     * Reads the cache as it is, without loading, so it returns an empty list until getTableList or
     * updateTableList has filled it; keeps tables with status 1.
     */
    public List<TableTypeInfo> getAvailableTableList() {
        List<TableTypeInfo> availableList = new ArrayList<>();
        if (tableList == null || tableList.size() <= 0) {
            return availableList;
        }
        for (TableTypeInfo tableTypeInfo : tableList) {
            if (tableTypeInfo.status == 1) {
                availableList.add(tableTypeInfo);
            }
        }
        return availableList;
    }

    /**
     * Null or empty input is ignored; otherwise the given list itself becomes the cache.
     */
    public void updateTableList(List<TableTypeInfo> mTableList) {
        if (mTableList == null || mTableList.size() <= 0) {
            return;
        }
        tableList = mTableList;
    }

    /**
     * Matches the first table with the same type and copies six fields onto it. The whole list is
     * then saved to ShopConfigManager as a new ArrayList, even if nothing matched.
     */
    public void updateTable(TableTypeInfo updateTable) {
        if (updateTable == null) {
            return;
        }

        if (tableList != null && tableList.size() > 0) {
            for (TableTypeInfo table : tableList) {
                if (table != null && table.type == updateTable.type) {
                    table.status = updateTable.status;
                    table.flag = updateTable.flag;
                    table.customFlag = updateTable.customFlag;
                    table.maxPeople = updateTable.maxPeople;
                    table.minPeople = updateTable.minPeople;
                    table.tableName = updateTable.tableName;
                    break;
                }
            }
        }

        ShopConfigManager.getInstance().setTableList(new ArrayList<TableTypeInfo>(tableList));
    }

    public void clear() {
        tableList = new ArrayList<>();
    }

    /**
     * Returns the cached object itself, or null, and never triggers loading.
     */
    public TableTypeInfo getTableByType(int type) {
        if (tableList != null && tableList.size() > 0) {
            for (TableTypeInfo tableTypeInfo : tableList) {
                if (tableTypeInfo != null && tableTypeInfo.type == type) {
                    return tableTypeInfo;
                }
            }
        }
        return null;
    }
}
