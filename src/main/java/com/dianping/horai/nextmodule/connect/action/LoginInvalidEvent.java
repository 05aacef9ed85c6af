/*
 * Bus event carrying the user-facing reason a login became invalid, as posted by postKickedOut.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class LoginInvalidEvent implements IRxEvent {

    public final String reason;

    public LoginInvalidEvent(String reason) {
        this.reason = reason;
    }
}
