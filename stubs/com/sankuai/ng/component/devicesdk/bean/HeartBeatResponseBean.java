// Stand-in for the Sankuai NG device SDK's HeartBeatResponseBean: the next heartbeat period (0 stops it).
package com.sankuai.ng.component.devicesdk.bean;

public class HeartBeatResponseBean {
    private int periodSecond;

    public int getPeriodSecond() {
        return periodSecond;
    }
}
