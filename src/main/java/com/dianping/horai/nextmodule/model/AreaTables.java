/*
 * Pairs one area, as an AreaTO, with the list of TableComboTO entries belonging to it, through
 * plain getters and setters.
 */
package com.dianping.horai.nextmodule.model;

import java.util.List;

public class AreaTables {
    private AreaTO area;
    private List<TableComboTO> tableComboTOList;

    public AreaTO getArea() {
        return area;
    }

    public void setArea(AreaTO area) {
        this.area = area;
    }

    public List<TableComboTO> getTableComboTOList() {
        return tableComboTOList;
    }

    public void setTableComboTOList(List<TableComboTO> tableComboTOList) {
        this.tableComboTOList = tableComboTOList;
    }

}
