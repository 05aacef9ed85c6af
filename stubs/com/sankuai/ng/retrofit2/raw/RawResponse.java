// Stand-in for the Sankuai NG retrofit fork's RawResponse: the HTTP response a call factory returns.
package com.sankuai.ng.retrofit2.raw;

import com.sankuai.ng.retrofit2.Header;
import com.sankuai.ng.retrofit2.ResponseBody;

import java.util.List;

public interface RawResponse {
    String url();

    int code();

    String reason();

    List<Header> headers();

    ResponseBody body();
}
