/*
 * RxBus event carrying the ApiException passed to its constructor. The exception is set once and
 * returned unchanged by getApiException.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 订单版本过期的消息类
 */
public final class OrderVersionExpireEvent implements IRxEvent {

    private ApiException mApiException;

    public OrderVersionExpireEvent(ApiException e) {
        mApiException = e;
    }

    public ApiException getApiException() {
        return mApiException;
    }
}
