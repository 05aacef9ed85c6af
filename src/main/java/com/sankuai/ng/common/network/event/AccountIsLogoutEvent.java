package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description pos登录账号已经注销事件
 */

public class AccountIsLogoutEvent implements IRxEvent {
}
