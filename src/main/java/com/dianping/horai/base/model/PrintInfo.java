package com.dianping.horai.base.model;

/**
 * Pairs a queue entry with its wait count. The no-arg constructor leaves queueInfo null and
 * waitNum at 0.
 */
public class PrintInfo {
    public QueueInfo queueInfo;
    public boolean rePrint;
    public int waitNum;

    public PrintInfo() {
    }

    public PrintInfo(QueueInfo queueInfo, int waitNum) {
        this.queueInfo = queueInfo;
        this.waitNum = waitNum;
    }

    /**
     * The flag is read through getRePrint, not isRePrint.
     */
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
