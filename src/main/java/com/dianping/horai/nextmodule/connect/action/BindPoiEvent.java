/*
 * Bus event carrying one bind flag, where true means the device is bound.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class BindPoiEvent implements IRxEvent {

    public final boolean mBind;

    public BindPoiEvent(boolean isBind) {
        this.mBind = isBind;
    }
}
