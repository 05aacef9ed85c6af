/*
 * Holds one public event string, which stays empty when built without an argument.
 */
package com.dianping.horai.base.dataservice;

public class BroadcastDataEvent {
    public String event = "";

    public BroadcastDataEvent() {

    }
    public BroadcastDataEvent(String event) {
        this.event = event;
    }
}
