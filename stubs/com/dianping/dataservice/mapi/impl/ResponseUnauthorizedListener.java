// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi.impl): told when the server refuses the sign-in.
package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

public interface ResponseUnauthorizedListener {
    void onResponseUnauthorized(SimpleMsg msg);
}
