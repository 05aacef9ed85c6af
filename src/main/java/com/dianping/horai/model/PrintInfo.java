/*
 * Carries what one print job needs: a QueueInfo, a wait count, a QR code URL and a reprint flag.
 * The fields are public and also reachable through the accessors.
 */
package com.dianping.horai.model;

public class PrintInfo {

    /**
     * The three-argument constructor does not set this, so it stays false until setRePrint is
     * called or the field is written.
     */
    public boolean rePrint;
    public QueueInfo queueInfo;
    public int waitNum;
    public String qrCodeUrl;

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

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public PrintInfo() {
    }

    public PrintInfo(QueueInfo queueInfo, int waitNum, String qrCodeUrl) {
        // Stores the QueueInfo reference itself, so later changes to that object show through this
        // one.
        this.queueInfo = queueInfo;
        this.waitNum = waitNum;
        this.qrCodeUrl = qrCodeUrl;
    }
}
