/*
 * Pairs a QueueInfo with the number of parties waiting ahead and a reprint flag for one ticket
 * print. The second constructor takes an existing QueueInfo as is. The third builds a new
 * QueueInfo from a PrintQueueInfo. Neither constructor sets rePrint, so it stays false until
 * setRePrint is called.
 */
package com.dianping.horai.base.model;

public class PrintInfo {
    public QueueInfo queueInfo;
    public boolean rePrint;
    public int waitNum;

    /**
     * Leaves queueInfo null and waitNum 0; set both before the object is read.
     */
    public PrintInfo() {
    }

    public PrintInfo(QueueInfo queueInfo, int waitNum) {
        this.queueInfo = queueInfo;
        this.waitNum = waitNum;
    }

    /**
     * Takes the slip fields of a local or cloud order (see PrintInfoCreator) into a QueueInfo, the
     * form the print task reads.
     */
    public PrintInfo(PrintQueueInfo printQueueInfo, int waitNum) {
        // Ten of the eleven PrintQueueInfo fields are copied; queueNo is not carried into the new
        // QueueInfo.
        QueueInfo info = new QueueInfo();
        info.orderViewId = printQueueInfo.orderViewId;
        info.flag = printQueueInfo.flag;
        info.num = printQueueInfo.num;
        info.tableType = printQueueInfo.tableType;
        info.tableTypeName = printQueueInfo.tableTypeName;
        info.orderRemark = printQueueInfo.orderRemark;
        info.peopleCount = printQueueInfo.peopleCount;
        info.qrCodeUrl = printQueueInfo.qrCodeUrl;
        info.addTime = printQueueInfo.addTime;
        info.rePrintCount = printQueueInfo.rePrintCount;
        this.queueInfo = info;
        this.waitNum = waitNum;
    }

    /**
     * What a queue ticket shows of one order; queueNo is the flag plus the formatted number.
     */
    public static class PrintQueueInfo {
        public String orderViewId;
        public String flag;
        public int num;
        public int tableType;
        public String tableTypeName;
        public String orderRemark;
        public String queueNo;
        public int peopleCount;
        public String qrCodeUrl;
        public long addTime;
        public int rePrintCount;
    }

    public void setRePrint(boolean rePrint) {
        this.rePrint = rePrint;
    }

    public boolean getRePrint() {
        return rePrint;
    }

    public QueueInfo getQueueInfo() {
        return queueInfo;
    }

    public void setQueueInfo(QueueInfo queueInfo) {
        this.queueInfo = queueInfo;
    }

    public int getWaitNum() {
        return waitNum;
    }

    public void setWaitNum(int waitNum) {
        this.waitNum = waitNum;
    }
}
