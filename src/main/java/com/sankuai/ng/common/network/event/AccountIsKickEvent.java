package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description pos登录账号被踢下线事件
 */

public class AccountIsKickEvent implements IRxEvent {
}
