/*
 * Holds a tip string and a show flag, set only through the constructor and read through getters.
 */
package com.dianping.horai.base.cloud.event;

public class ShowTopTipClickEvent {
    private String tip;

    /**
     * The false default is always overwritten, since the only constructor assigns the flag.
     */
    private boolean showTip = false;

    public ShowTopTipClickEvent(String tip, boolean showTip) {
        this.tip = tip;
        this.showTip = showTip;
    }

    public String getTip() {
        return tip;
    }

    public boolean getShowTip() { return this.showTip; }
}
