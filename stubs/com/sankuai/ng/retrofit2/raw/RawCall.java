// Stand-in for the Sankuai NG retrofit fork's RawCall: one HTTP exchange made by a call factory.
package com.sankuai.ng.retrofit2.raw;

import com.sankuai.ng.retrofit2.Request;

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
