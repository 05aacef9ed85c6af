/*
 * Event carrying one string, which stays empty when built without an argument.
 */
package com.dianping.horai.dataservice;

public class BroadcastDataEvent {

    public String event = "";

    public BroadcastDataEvent(){

    }

    public BroadcastDataEvent(String eventStr) {
        event = eventStr;
    }
}
