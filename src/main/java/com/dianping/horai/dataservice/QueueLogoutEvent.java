/*
 * Event class with no data; its empty constructor leaves the type alone as the message.
 */
package com.dianping.horai.dataservice;

public class QueueLogoutEvent {
    public QueueLogoutEvent(){

    }
}
