/*
 * Holds one queue number as public fields that also have getters and setters: people count, table
 * type, source, status, timestamps, and print and sync bookkeeping. The int constants define the
 * codes these fields take: sources, queue states, print results and availability. Six int flags
 * track whether the order and each of its status changes still has to reach the server;
 * shouldUpdateStatus reads these flags and resetUpdateStatus marks them all done. Through
 * IQueueOrderInfo, the class reports a reservation time of zero, the seated table name and the
 * member flag.
 */
package com.dianping.horai.base.model;

/**
 * 排队信息: one queue number of the shop, stored by QueueInfoDao.
 */
public class QueueInfo implements IQueueOrderInfo {
    /**
     * Codes from different groups overlap: IN_TAKE_NUM, QUEUE_PRINT_SUCCESS and LOCAL_SOURCE are
     * all 1. A value only has meaning together with the field it came from.
     */
    public static final int IN_TAKE_NUM = 1 ;               //取号

    public static final int QUEUE_PRINT_SUCCESS = 1;        //排队打印成功
    public static final int QUEUE_PRINT_FAIL = 2;           //排队打印失败

    /**
     * The source codes are not declared in numeric order: GONGZHONGHAO_SOURCE is 6 and
     * DIANPING_XCX_SOURCE is 5.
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
     * These state codes run from 3 to 9 but do not form a progression in code order. CANCEL (8)
     * covers both skipped and cancelled numbers, while SKIP_NUM (6) and IN_CANCEL (7) each name
     * one case alone, so a check for either case has to decide whether to include CANCEL.
     */
    public static final int IN_QUEUE = 3 ;                 //排队中
    public static final int IN_CALL = 4 ;                  //已叫号
    public static final int CANCEL = 8 ;                   //已过号或取消
    public static final int IN_CANCEL = 7 ;                //已取消
    public static final int SKIP_NUM = 6 ;                 //已过号
    public static final int FAILURE = 9 ;                  //排队失效
    public static final int REPAST = 5 ;                   //已就餐

    /**
     * available defaults to 0, which is the value of QUEUE_INFO_AVAILABLE, so a QueueInfo built
     * with the no-argument constructor starts as available.
     */
    public static final int QUEUE_INFO_AVAILABLE = 0;       //有效信息
    public static final int QUEUE_INFO_UNAVAILABLE = 1;     //过期信息

    /**
     * TAKE_NUM_FAILURE has the value 2, the same as QUEUE_PRINT_FAIL, so which group a 2 belongs
     * to depends on the field it sits in.
     */
    public static final int TAKE_NUM_FAILURE = 2 ;  //已自定义置为失败，可以重复排队

    /**
     * id is boxed so that null can stand for an unsaved number. Every primitive field below starts
     * at 0 or false.
     */
    public Long id;
    public String orderViewId;
    public String tableTypeName;
    public int num;
    public int sortNum;
    public int shopId;
    public String flag;
    public int peopleCount;
    public int source;
    public int status;
    public int lastStatus;
    public int available;
    public long updateTime;
    public long passTime;
    public long mealTime;
    public long invokeTime;
    public long addTime;
    public int tableType;
    public int printStatus;
    public int printErrorCode;
    public String phoneNo;
    public int keepQueue;
    public int ignoreQueue;
    public int callTimes;
    public String orderRemark;
    public String qrCodeUuid;
    public String qrCodeUrl;
    public long printTime;
    public long printNoteTime;
    public boolean isInCallForTv;
    public long callTime;
    public long totalTime;
    /**
     * isUpdate and the five fields from callStatus to revokeStatus act as sync flags: 0 means
     * pending and 1 means synced, as shouldUpdateStatus and resetUpdateStatus read and write them.
     * callStatus here is one of these flags, not a queue state code.
     */
    public int isUpdate;
    public int callStatus;
    public int mealStatus;
    public int skipStatus;
    public int cancelStatus;
    public int revokeStatus;
    public int scannedQrcode;
    public int isSave;
    public int isMember;
    public int rePrintCount;
    public String mealOrderId;
    public String mealTableName;
    public int highPriority;

    /**
     * Every primitive field starts at 0, so all six sync flags read as pending. shouldUpdateStatus
     * returns true on a fresh object until resetUpdateStatus runs.
     */
    public QueueInfo() {
    }

    /**
     * Fields are assigned by position. Neighbouring parameters often share a type; for example,
     * updateTime, passTime, mealTime, invokeTime and addTime are all long. A caller that swaps two
     * of them still compiles but stores the wrong values.
     */
    public QueueInfo(Long id, String orderViewId, String tableTypeName, int num, int sortNum, int shopId, String flag, int peopleCount, int source, int status, int lastStatus, int available, long updateTime, long passTime, long mealTime, long invokeTime, long addTime, int tableType, int printStatus, int printErrorCode, String phoneNo, int keepQueue, int ignoreQueue, int callTimes, String orderRemark, String qrCodeUuid, String qrCodeUrl, long printTime, long printNoteTime, boolean isInCallForTv, long callTime, long totalTime, int isUpdate, int callStatus, int mealStatus, int skipStatus, int cancelStatus, int revokeStatus, int scannedQrcode, int isSave, int isMember, int rePrintCount, String mealOrderId, String mealTableName, int highPriority) {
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
        this.callStatus = callStatus;
        this.mealStatus = mealStatus;
        this.skipStatus = skipStatus;
        this.cancelStatus = cancelStatus;
        this.revokeStatus = revokeStatus;
        this.scannedQrcode = scannedQrcode;
        this.isSave = isSave;
        this.isMember = isMember;
        this.rePrintCount = rePrintCount;
        this.mealOrderId = mealOrderId;
        this.mealTableName = mealTableName;
        this.highPriority = highPriority;
    }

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

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public int getAvailable() {
        return available;
    }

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

    public int getPrintErrorCode() {
        return printErrorCode;
    }

    public void setPrintErrorCode(int printErrorCode) {
        this.printErrorCode = printErrorCode;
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

    /**
     * Named getIsInCallForTv rather than isInCallForTv, to pair with setIsInCallForTv.
     */
    public boolean getIsInCallForTv() {
        return isInCallForTv;
    }

    public void setIsInCallForTv(boolean isInCallForTv) {
        this.isInCallForTv = isInCallForTv;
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

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public int getMealStatus() {
        return mealStatus;
    }

    public void setMealStatus(int mealStatus) {
        this.mealStatus = mealStatus;
    }

    public int getSkipStatus() {
        return skipStatus;
    }

    public void setSkipStatus(int skipStatus) {
        this.skipStatus = skipStatus;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public int getRevokeStatus() {
        return revokeStatus;
    }

    public void setRevokeStatus(int revokeStatus) {
        this.revokeStatus = revokeStatus;
    }

    public int getScannedQrcode() {
        return scannedQrcode;
    }

    public void setScannedQrcode(int scannedQrcode) {
        this.scannedQrcode = scannedQrcode;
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

    public int getRePrintCount() {
        return rePrintCount;
    }

    public void setRePrintCount(int rePrintCount) {
        this.rePrintCount = rePrintCount;
    }

    public String getMealOrderId() {
        return mealOrderId;
    }

    public void setMealOrderId(String mealOrderId) {
        this.mealOrderId = mealOrderId;
    }

    public String getMealTableName() {
        return mealTableName;
    }

    public void setMealTableName(String mealTableName) {
        this.mealTableName = mealTableName;
    }

    public int getHighPriority() {
        return highPriority;
    }

    public void setHighPriority(int highPriority) {
        this.highPriority = highPriority;
    }

    /** 点评门店 id 与是否预约单（优先入座）；不入库。 */
    public String shopIdStr;
    public boolean reserveOrder;

    public String getShopIdStr() {
        return shopIdStr;
    }

    public void setShopIdStr(String shopIdStr) {
        this.shopIdStr = shopIdStr;
    }

    public boolean isReserveOrder() {
        return reserveOrder;
    }

    public void setReserveOrder(boolean reserveOrder) {
        this.reserveOrder = reserveOrder;
    }

    /** Local numbers carry no reservation time. */
    @Override
    public long getReserveTime() {
        // Returns 0 even when reserveOrder is true; the two values are independent of each other.
        return 0;
    }

    /** The table the guests were seated at. */
    @Override
    public String getTableCode() {
        // Returns mealTableName, so the result is null until a table name has been set.
        return mealTableName;
    }

    @Override
    public int isMember() {
        // The interface expects an int, so this returns the raw flag instead of a boolean. It is
        // the same value that getIsMember returns.
        return isMember;
    }

    /** Skipped after having been seated or never seated: the skip is the latest step. */
    @Override
    public boolean isDelay() {
        // Compares raw timestamps. passTime 1000 with mealTime 0 gives true, while both at 0, or
        // two equal times, give false.
        return passTime > mealTime;
    }

    /**
     * Whether a change is still waiting for the server: a flag at 0 marks the order (isUpdate) or
     * one of its status changes as not yet synced.
     */
    public boolean shouldUpdateStatus() {
        // One zero flag is enough. For example, with isUpdate at 1 and only mealStatus at 0, the
        // result is true. It turns false only when all six flags are non-zero.
        return isUpdate == 0 || callStatus == 0 || mealStatus == 0 || skipStatus == 0
                || cancelStatus == 0 || revokeStatus == 0;
    }

    /**
     * Marks the order and all its status changes as synced.
     */
    public void resetUpdateStatus() {
        // Sets 1 rather than 0, because shouldUpdateStatus treats 0 as pending. After this call,
        // shouldUpdateStatus stays false until some flag is set back to 0.
        isUpdate = 1;
        callStatus = 1;
        mealStatus = 1;
        skipStatus = 1;
        cancelStatus = 1;
        revokeStatus = 1;
    }
}
