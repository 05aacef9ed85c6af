// Stand-in for the Meituan retrofit fork (com.sankuai.meituan.retrofit2)'s RawCall: one HTTP exchange made by a call factory.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

public interface RawCall {
    Request request();

    /** Sends the request and blocks until the response headers arrive. */
    RawResponse execute() throws IOException;

    void cancel();

    interface Factory {
        RawCall get(Request request);
    }
}
