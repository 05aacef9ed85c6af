/*
 * Mutable settings bean: whether online order taking is supported, whether number limiting is
 * switched on, and a list of NumberLimitDetail entries. The fields are package-private, so outside
 * the package they are reached only through the getters and setters. The list is stored and
 * returned as the same reference and is null until set.
 */
package com.dianping.horai.model;

import com.dianping.horai.base.model.NumberLimitDetail;

import java.util.List;

public class OnlineQueueOrderConfig {
    boolean supportOnlineGetOrder;
    boolean numberLimitSwitch;
    List<NumberLimitDetail> numberLimitDetails;

    public boolean isSupportOnlineGetOrder() {
        return supportOnlineGetOrder;
    }

    public void setSupportOnlineGetOrder(boolean supportOnlineGetOrder) {
        this.supportOnlineGetOrder = supportOnlineGetOrder;
    }

    public boolean isNumberLimitSwitch() {
        return numberLimitSwitch;
    }

    public void setNumberLimitSwitch(boolean numberLimitSwitch) {
        this.numberLimitSwitch = numberLimitSwitch;
    }

    public List<NumberLimitDetail> getNumberLimitDetails() {
        return numberLimitDetails;
    }

    public void setNumberLimitDetails(List<NumberLimitDetail> numberLimitDetails) {
        this.numberLimitDetails = numberLimitDetails;
    }
}
