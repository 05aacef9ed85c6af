/*
 * Bus event reporting a login state change, where isLogin is true when logged in.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class LoginStatusChangedEvent implements IRxEvent {

    public final boolean isLogin;

    public LoginStatusChangedEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
