/*
 * Holder for a list of AreaTables, one entry per area, with a plain getter and setter.
 */
package com.dianping.horai.nextmodule.model;

import java.util.List;

public class AreaTableList {
    private List<AreaTables> areaTables;

    public List<AreaTables> getAreaTables() {
        return areaTables;
    }

    public void setAreaTables(List<AreaTables> areaTables) {
        this.areaTables = areaTables;
    }
}
