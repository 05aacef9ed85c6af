package com.dianping.horai.base.cloud.model;

import java.util.List;

/**
 * Automatic table query reply: a success flag plus a list of TableAutoSelectResultObj entries.
 */
public class TableAutoSelectResultModel {
    public boolean result;
    public List<TableAutoSelectResultObj> availableTables;
}
