/*
 * RxBus event with a read-only message. The no-argument constructor leaves msg unset, so getMsg
 * then returns null.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 企业账号未购买配额的消息类
 */
public final class QuotaNotPurchasedEvent implements IRxEvent {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public QuotaNotPurchasedEvent() {
    }

    public QuotaNotPurchasedEvent(String msg) {
        this.msg = msg;
    }
}
