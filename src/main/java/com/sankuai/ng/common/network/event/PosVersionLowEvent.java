/*
 * Bus event that ExceptionCenter posts for error code 606, carrying the ApiException itself so
 * subscribers can read its code and message.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description POS版本低
 */

public class PosVersionLowEvent implements IRxEvent {
    private ApiException ex;

    public PosVersionLowEvent(ApiException ex) {
        this.ex = ex;
    }

    public ApiException getException() {
        return ex;
    }
}
