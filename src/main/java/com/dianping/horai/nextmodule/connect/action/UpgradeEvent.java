/*
 * Bus event with an optional, mutable ip that stays null when the no-argument constructor is used.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class UpgradeEvent implements IRxEvent {

    public String ip;

    public UpgradeEvent() {
    }

    public UpgradeEvent(String ip) {
        this.ip = ip;
    }
}
