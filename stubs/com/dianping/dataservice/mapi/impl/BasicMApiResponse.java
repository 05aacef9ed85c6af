// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi.impl): a plain MApiResponse.
package com.dianping.dataservice.mapi.impl;

import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

public class BasicMApiResponse implements MApiResponse {
    private final int statusCode;
    private final Object result;
    private final SimpleMsg message;

    public BasicMApiResponse(int statusCode, Object result, SimpleMsg message) {
        this.statusCode = statusCode;
        this.result = result;
        this.message = message;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public SimpleMsg message() {
        return message;
    }
}
