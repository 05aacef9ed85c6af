/*
 * Subclasses the base TableTypeInfo so that this package's DAO has its own entity type. Every
 * constructor passes its arguments unchanged to the base class.
 */
package com.dianping.horai.model;

/**
 * The table type of the com.dianping.horai.model DAO set: the same entity as
 * {@link com.dianping.horai.base.model.TableTypeInfo}, stored by this package's TableTypeInfoDao.
 */
public class TableTypeInfo extends com.dianping.horai.base.model.TableTypeInfo {

    public TableTypeInfo() {
    }

    public TableTypeInfo(int minPeople, int maxPeople, String tableName, String flag, int type) {
        super(minPeople, maxPeople, tableName, flag, type);
    }

    public TableTypeInfo(int minPeople, int maxPeople, String tableName, String flag, int type, int status) {
        super(minPeople, maxPeople, tableName, flag, type, status);
    }

    /**
     * This full constructor takes every column in the DAO's Property order, id first.
     * TableTypeInfoDao.readEntity calls it by position, so reordering these parameters would shift
     * values into the wrong fields.
     */
    public TableTypeInfo(Long id, int minPeople, int maxPeople, String tableName,
                         String flag, int type, int status, int customFlag, int queueType,
                         int supportHighPriority, String timePeriodTemplate,
                         String periodName, int periodId) {
        super(id, minPeople, maxPeople, tableName, flag, type, status, customFlag, queueType,
                supportHighPriority, timePeriodTemplate, periodName, periodId);
    }
}
