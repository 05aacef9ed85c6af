package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description pos登录账号已经解绑事件
 */

public class AccountIsUnbindEvent implements IRxEvent {
}
