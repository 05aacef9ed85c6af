package com.dianping.horai.base.model;

import java.util.List;

/**
 * The promotion section of a meal ticket: the queue number, how long it waited and the
 * promotions it earned.
 */
public class PromotionPrinterData {
    private String shopName;
    private String queueNum;
    private int waitMin;
    private List<String> promotions;
    private String qrCodeUrl;

    public PromotionPrinterData(String shopName, String queueNum, int waitMin, List<String> promotions, String qrCodeUrl) {
        this.shopName = shopName;
        this.queueNum = queueNum;
        this.waitMin = waitMin;
        this.promotions = promotions;
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getQueueNum() {
        return queueNum;
    }

    public int getWaitMin() {
        return waitMin;
    }

    public List<String> getPromotions() {
        return promotions;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
