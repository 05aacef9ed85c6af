/*
 * Holds the promotion data and deal data for one printed order. Both fields start null until their
 * setters run, and nothing here requires either to be set.
 */
package com.dianping.horai.base.model;

/**
 * 打印机订单数据
 */

public class PrinterMealInfo {
    private PromotionPrinterData promotionPrinterData;
    private DealPrinterData dealPrinterData;

    public PromotionPrinterData getPromotionPrinterData() {
        return promotionPrinterData;
    }

    public void setPromotionPrinterData(PromotionPrinterData promotionPrinterData) {
        this.promotionPrinterData = promotionPrinterData;
    }

    public DealPrinterData getDealPrinterData() {
        return dealPrinterData;
    }

    public void setDealPrinterData(DealPrinterData dealPrinterData) {
        this.dealPrinterData = dealPrinterData;
    }
}
