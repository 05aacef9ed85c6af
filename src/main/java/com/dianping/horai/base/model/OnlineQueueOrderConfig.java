/*
 * Mutable holder for online queue ordering settings: a flag for online order taking, a
 * number-limit switch and the list of limit details, exposed through plain getters and setters
 * with no checks.
 */
package com.dianping.horai.base.model;

import java.util.List;

/**
 * 线上排队点餐配置类
 */
public class OnlineQueueOrderConfig {
    boolean supportOnlineGetOrder;
    boolean numberLimitSwitch;
    /**
     * Stays null until set; the getter hands back this same list, so changes to it show up here.
     */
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
