package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 登录态错误事件
 */

public class LoginFailedEvent implements IRxEvent {
}
