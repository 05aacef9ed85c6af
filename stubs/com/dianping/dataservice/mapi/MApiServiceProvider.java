// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): the app's source of tokens and default headers.
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

public interface MApiServiceProvider {
    String token();

    String newToken();

    String unionid();

    List<NameValuePair> defaultHeaders();
}
