/*
 * Carries one integer state, fixed at construction; the discover utility maps states 0 to 3 onto
 * connect statuses.
 */
package com.dianping.edmobile.bluetoothserver.model;

/**
 * 状态改变事件
 */
public class OnStateChangeEvent {

    private int state;

    public OnStateChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
