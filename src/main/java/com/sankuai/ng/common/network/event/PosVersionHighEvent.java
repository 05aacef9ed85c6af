/*
 * Bus event that ExceptionCenter posts for error code 607, carrying the ApiException itself so
 * subscribers can read its code and message.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description POS版本高
 */

public class PosVersionHighEvent implements IRxEvent {
    private ApiException ex;

    public PosVersionHighEvent(ApiException ex) {
        this.ex = ex;
    }

    public ApiException getException() {
        return ex;
    }
}
