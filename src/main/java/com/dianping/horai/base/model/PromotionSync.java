package com.dianping.horai.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions shown to one queue order, reported back to the server.
 */
public class PromotionSync {
    private String orderViewId;
    private List<String> promotionIds = new ArrayList<>();

    public String getOrderViewId() {
        return orderViewId;
    }

    public void setOrderViewId(String orderViewId) {
        this.orderViewId = orderViewId;
    }

    public List<String> getPromotionIds() {
        return promotionIds;
    }

    public void setPromotionIds(List<String> promotionIds) {
        this.promotionIds = promotionIds;
    }
}
