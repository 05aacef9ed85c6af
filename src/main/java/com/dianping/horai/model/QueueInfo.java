/*
 * Holds one queue ticket as a mutable bean: public fields with matching getters and setters, an
 * empty constructor and one that sets every field, plus int code constants for states, sources and
 * print results. Because the fields are public, code may read or write them directly or through
 * the accessors, and the accessors add no checks. Constants in different groups reuse the same
 * numbers, so a code only has meaning against the field it belongs to.
 */
package com.dianping.horai.model;

/**
 * 排队信息
 */
public class QueueInfo {
    /**
     * IN_TAKE_NUM, QUEUE_PRINT_SUCCESS, LOCAL_SOURCE and QUEUE_INFO_UNAVAILABLE all equal 1, so a
     * value of 1 means nothing until you know which field it came from.
     */
    public static final int IN_TAKE_NUM = 1 ;               //取号

    public static final int QUEUE_PRINT_SUCCESS = 1;        //排队打印成功
    public static final int QUEUE_PRINT_FAIL = 2;           //排队打印失败

    /**
     * Source codes cover 1 to 8, but the lines list 6 before 5, so read the values rather than the
     * declaration order.
     */
    public static final int LOCAL_SOURCE = 1 ;              //来源
    public static final int WEIXIN_SOURCE = 2 ;
    public static final int DIANPING_SOURCE = 3 ;
    public static final int MEITUAN_SOURCE = 4 ;
    public static final int GONGZHONGHAO_SOURCE = 6;       //公众号排队
    public static final int DIANPING_XCX_SOURCE = 5;       //小程序排队

    public static final int DIANPING_NEW_SOURCE = 7;
    public static final int DIANPING_GZH_SOURCE = 8;


    /**
     * Going by value, the states run IN_QUEUE 3, IN_CALL 4, REPAST 5, SKIP_NUM 6, IN_CANCEL 7,
     * CANCEL 8 and FAILURE 9. CANCEL's comment covers both passed-over and cancelled, while
     * SKIP_NUM and IN_CANCEL each cover one of them, so a test for either outcome that checks only
     * one constant misses the others.
     */
    public static final int IN_QUEUE = 3 ;                 //排队中
    public static final int IN_CALL = 4 ;                  //已叫号
    public static final int CANCEL = 8 ;                   //已过号或取消
    public static final int IN_CANCEL = 7 ;                   //已取消
    public static final int SKIP_NUM = 6 ;                   //已过号
    public static final int FAILURE = 9 ;                  //排队失效
    public static final int REPAST = 5 ;                   //已就餐

    /** 自定义状态 */
    public static final int QUEUE_INFO_AVAILABLE = 0;       //有效信息
    /**
     * QUEUE_INFO_AVAILABLE is 0, the default of any int field, so a field compared against this
     * pair reads as available until it is set to 1.
     */
    public static final int QUEUE_INFO_UNAVAILABLE = 1;     //过期信息

    /**
     * Shares the value 2 with QUEUE_PRINT_FAIL, so the two can only be told apart by knowing which
     * field holds the value.
     */
    public static final int TAKE_NUM_FAILURE = 2 ;  //已自定义置为失败，可以重复排队
    /**
     * Boxed Long, unlike the other numeric fields, so it can be null; the empty constructor leaves
     * it null, and unboxing it into a long then throws NullPointerException.
     */
    public Long id;
    public String orderViewId;      //云ID
    public String tableTypeName;
    public int num;                 //取号
    /**
     * The explicit 0 matches the Java default; the full constructor overwrites it with its
     * argument.
     */
    public int sortNum = 0;
    public int shopId;              //门店ID
    public String flag;             //标记
    public int peopleCount;         //人数
    public int source;              //来源
    /**
     * Starts at 0 after the empty constructor, a value that none of the state constants uses.
     */
    public int status;              //状态（1取号 2失败 3排队中 5已就餐 6已过号 7已取消）
    /**
     * Nothing in this class copies status here when status changes, so setStatus and setLastStatus
     * must be called separately, in that logical order, to keep the previous state.
     */
    public int lastStatus;          //上一个状态
    public int available;           //是否有效
    public long updateTime;         //最后更新时间(日常接口更新，例如排队中，已叫号).
    public long passTime;           //已过号      过号时间
    public long mealTime;           //已就餐      就餐时间
    /**
     * The long time fields carry no unit in this class; each starts at 0 and only changes through
     * its setter, the full constructor or a direct write.
     */
    public long invokeTime;
    public long addTime;
    public int tableType;
    /**
     * Starts at 0, which matches neither QUEUE_PRINT_SUCCESS nor QUEUE_PRINT_FAIL.
     */
    public int printStatus;         //是否打印总单
    public int printErrorCode;      //打印总单错误码
    public String phoneNo;          //手机号
    public int keepQueue;           //是否保留排队
    public int ignoreQueue;           //是否忽略排队
    public int scannedQrcode;          //扫码叫号次数
    public int callTimes;           //叫号次数
    public String orderRemark;      //备注
    public String qrCodeUuid;      // 打印的二维码uuid
    public String qrCodeUrl;
    public long printTime;
    public long printNoteTime;
    public boolean isInCallForTv;           //电视已叫号
    public long callTime;          //叫号时间（已叫号）
    public long totalTime;         //共等待（已入座）
    public int isUpdate;       //腾达打印状态
    public int isSave;         //腾达再来一单数据是否已保存至临时表
    public int isMember;       //是否会员取号
    /**
     * Nothing here increments it, so a caller must read it, add to it and write it back; these are
     * separate steps with no locking.
     */
    public int rePrintCount;   //重新打印次数


    /**
     * Leaves every field at its Java default: id and the strings null, numbers 0, isInCallForTv
     * false, and sortNum 0 by its initializer.
     */
    public QueueInfo() {
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order. Runs of int and
     * long parameters sit side by side, so swapping two of them still compiles; match positions
     * against the field list when calling it. The strings and the Long are stored as given.
     */
    public QueueInfo(Long id, String orderViewId, String tableTypeName, int num, int sortNum, int shopId, String flag, int peopleCount, int source, int status, int lastStatus, int available, long updateTime, long passTime, long mealTime, long invokeTime, long addTime, int tableType, int printStatus, int printErrorCode, String phoneNo, int keepQueue, int ignoreQueue, int scannedQrcode, int callTimes, String orderRemark, String qrCodeUuid, String qrCodeUrl, long printTime, long printNoteTime, boolean isInCallForTv, long callTime, long totalTime, int isUpdate, int isSave, int isMember, int rePrintCount) {
        this.id = id;
        this.orderViewId = orderViewId;
        this.tableTypeName = tableTypeName;
        this.num = num;
        this.sortNum = sortNum;
        this.shopId = shopId;
        this.flag = flag;
        this.peopleCount = peopleCount;
        this.source = source;
        this.status = status;
        this.lastStatus = lastStatus;
        this.available = available;
        this.updateTime = updateTime;
        this.passTime = passTime;
        this.mealTime = mealTime;
        this.invokeTime = invokeTime;
        this.addTime = addTime;
        this.tableType = tableType;
        this.printStatus = printStatus;
        this.printErrorCode = printErrorCode;
        this.phoneNo = phoneNo;
        this.keepQueue = keepQueue;
        this.ignoreQueue = ignoreQueue;
        this.scannedQrcode = scannedQrcode;
        this.callTimes = callTimes;
        this.orderRemark = orderRemark;
        this.qrCodeUuid = qrCodeUuid;
        this.qrCodeUrl = qrCodeUrl;
        this.printTime = printTime;
        this.printNoteTime = printNoteTime;
        this.isInCallForTv = isInCallForTv;
        this.callTime = callTime;
        this.totalTime = totalTime;
        this.isUpdate = isUpdate;
        this.isSave = isSave;
        this.isMember = isMember;
        this.rePrintCount = rePrintCount;
    }

    /**
     * May return null; assigning the result to a long unboxes it and throws on null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderViewId() {
        return orderViewId;
    }

    public void setOrderViewId(String orderViewId) {
        this.orderViewId = orderViewId;
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets status alone, leaving lastStatus, updateTime and the other time fields unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getAvailable() {
        return available;
    }

    /**
     * Accepts any int; nothing limits it to QUEUE_INFO_AVAILABLE or QUEUE_INFO_UNAVAILABLE.
     */
    public void setAvailable(int available) {
        this.available = available;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getPassTime() {
        return passTime;
    }

    public void setPassTime(long passTime) {
        this.passTime = passTime;
    }

    public long getMealTime() {
        return mealTime;
    }

    public void setMealTime(long mealTime) {
        this.mealTime = mealTime;
    }

    public long getInvokeTime() {
        return invokeTime;
    }

    public void setInvokeTime(long invokeTime) {
        this.invokeTime = invokeTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getKeepQueue() {
        return keepQueue;
    }

    public void setKeepQueue(int keepQueue) {
        this.keepQueue = keepQueue;
    }

    public int getIgnoreQueue() {
        return ignoreQueue;
    }

    public void setIgnoreQueue(int ignoreQueue) {
        this.ignoreQueue = ignoreQueue;
    }

    public int getScannedQrcode() {
        return scannedQrcode;
    }

    public void setScannedQrcode(int scannedQrcode) {
        this.scannedQrcode = scannedQrcode;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(int callTimes) {
        this.callTimes = callTimes;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getQrCodeUuid() {
        return qrCodeUuid;
    }

    public void setQrCodeUuid(String qrCodeUuid) {
        this.qrCodeUuid = qrCodeUuid;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public long getPrintTime() {
        return printTime;
    }

    public void setPrintTime(long printTime) {
        this.printTime = printTime;
    }

    public long getPrintNoteTime() {
        return printNoteTime;
    }

    public void setPrintNoteTime(long printNoteTime) {
        this.printNoteTime = printNoteTime;
    }

    public boolean getIsInCallForTv() {
        return isInCallForTv;
    }

    public void setIsInCallForTv(boolean inCallForTv) {
        isInCallForTv = inCallForTv;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public int getPrintErrorCode() {
        return printErrorCode;
    }

    public void setPrintErrorCode(int printErrorCode) {
        this.printErrorCode = printErrorCode;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public int getRePrintCount() {
        return rePrintCount;
    }

    /**
     * Overwrites the count; an increment is a call to getRePrintCount followed by this one.
     */
    public void setRePrintCount(int rePrintCount) {
        this.rePrintCount = rePrintCount;
    }
}
