package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 帐号被禁用的消息类
 */
public class AccountDisableEvent implements IRxEvent {

}
