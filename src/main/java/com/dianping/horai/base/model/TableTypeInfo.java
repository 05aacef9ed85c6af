/*
 * Describes one table type: a people range with a name, a flag, a type, a status and queue
 * settings. TableTypeInfoDao persists it, building it through the 13-argument constructor in
 * readEntity and reading it back through the getters in bindValues. The shorter constructors chain
 * into one another, each adding a field, and leave id null and the other ints at 0. Equality looks
 * only at the people range, name, flag, type and status, and the wait-time fields have no database
 * column.
 */
package com.dianping.horai.base.model;

public class TableTypeInfo {
    public Long id;

    public int minPeople;
    public int maxPeople;
    public String tableName;

    public String flag;

    public int type;
    public int status;

    public int customFlag;
    public int periodId;
    public int queueType;

    public int getCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(int customFlag) {
        this.customFlag = customFlag;
    }

    public String periodName;

    public TableTypeInfo() {
    }

    /**
     * Sets only the five core fields and leaves id null, so the DAO's hasKey reports the object as
     * unsaved and the database assigns a key on insert.
     */
    public TableTypeInfo(int minPeople, int maxPeople, String tableName, String flag, int type) {
        this.minPeople = minPeople;
        this.maxPeople = maxPeople;
        this.tableName = tableName;
        this.flag = flag;
        this.type = type;
    }

    public TableTypeInfo(int minPeople, int maxPeople, String tableName, String flag, int type,int status) {
        this(minPeople, maxPeople, tableName, flag, type);
        this.status = status;
    }
    /**
     * Chains through the six-argument constructor, which in turn chains to the five-argument one,
     * so all seven values end up set.
     */
    public TableTypeInfo(int minPeople, int maxPeople, String tableName, String flag, int type,int status,int queueType) {
        this(minPeople, maxPeople, tableName, flag, type,status);
        this.queueType=queueType;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if(!(o instanceof TableTypeInfo)){
            return false;
        }
        TableTypeInfo new_o=(TableTypeInfo)o;
        if(this.minPeople!=new_o.minPeople){
            return false;
        }
        if(this.maxPeople!=new_o.maxPeople){
            return false;
        }
        // Strings are compared null-aware: two null names are equal, but a null name against a
        // non-null one is not.
        if(this.tableName == null ? new_o.tableName != null : !this.tableName.equals(new_o.tableName)){
            return false;
        }
        if(this.flag == null ? new_o.flag != null : !this.flag.equals(new_o.flag)){
            return false;
        }
        if(this.type!=new_o.type){
            return false;
        }
        if(this.status!=new_o.status){
            return false;
        }
        // id, customFlag, queueType, supportHighPriority, timePeriodTemplate, periodName, periodId
        // and the wait-time fields are ignored. An unsaved object and a stored row with the same
        // range, name, flag, type and status therefore compare equal, even though one of them has
        // a null id.
        return true;
    }

    /**
     * Full constructor used by TableTypeInfoDao.readEntity. Its parameter order matches the column
     * order 0 to 12 there, so a new column must be added in both places.
     */
    public TableTypeInfo(Long id, int minPeople, int maxPeople, String tableName,
                         String flag, int type, int status, int customFlag, int queueType,
                         int supportHighPriority, String timePeriodTemplate,
                         String periodName, int periodId) {
        this.id = id;
        this.minPeople = minPeople;
        this.maxPeople = maxPeople;
        this.tableName = tableName;
        this.flag = flag;
        this.type = type;
        this.status = status;
        this.customFlag = customFlag;
        this.queueType = queueType;
        this.supportHighPriority = supportHighPriority;
        this.timePeriodTemplate = timePeriodTemplate;
        this.periodName = periodName;
        this.periodId = periodId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMinPeople() {
        return minPeople;
    }

    public void setMinPeople(int minPeople) {
        this.minPeople = minPeople;
    }

    public int getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(int maxPeople) {
        this.maxPeople = maxPeople;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getQueueType() {
        return queueType;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    public int supportHighPriority;

    public int getSupportHighPriority() {
        return supportHighPriority;
    }

    public void setSupportHighPriority(int supportHighPriority) {
        this.supportHighPriority = supportHighPriority;
    }

    /**
     * 时间段模板
     */
    public String timePeriodTemplate;

    public String getTimePeriodTemplate() {
        return timePeriodTemplate;
    }

    public void setTimePeriodTemplate(String timePeriodTemplate) {
        this.timePeriodTemplate = timePeriodTemplate;
    }

    @Override
    public int hashCode() {
        // Returning the same constant for every object keeps hashCode consistent with equals,
        // whichever fields equals compares.
        return 0;
    }

    @Override
    public String toString() {
        // periodName and periodId are not included in the output.
        return "TableTypeInfo{" +
                "id=" + id +
                ", minPeople=" + minPeople +
                ", maxPeople=" + maxPeople +
                ", tableName='" + tableName + '\'' +
                ", flag='" + flag + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", customFlag=" + customFlag +
                ", queueType=" + queueType +
                ", supportHighPriority=" + supportHighPriority +
                ", timePeriodTemplate='" + timePeriodTemplate + '\'' +
                '}';
    }

    public String getPeriodName() {
        return this.periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public int getPeriodId() {
        return this.periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    /**
     * 等待时间模式（0/1/2）与手动设置的等待时间；不入库。
     */
    public int waitTimeSwitch;
    /**
     * TableTypeInfoDao has no column for either field, so an entity built by readEntity(Cursor,
     * int) has both at 0 until a caller sets them.
     */
    public int waitTimeConfig;

    public int getWaitTimeSwitch() {
        return waitTimeSwitch;
    }

    public void setWaitTimeSwitch(int waitTimeSwitch) {
        this.waitTimeSwitch = waitTimeSwitch;
    }

    public int getWaitTimeConfig() {
        return waitTimeConfig;
    }

    public void setWaitTimeConfig(int waitTimeConfig) {
        this.waitTimeConfig = waitTimeConfig;
    }
}
