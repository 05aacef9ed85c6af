/*
 * Provides the MApi service provider and the listener called when a response comes back
 * unauthorized.
 */
package com.dianping.edmobile.base.iconfigs;

import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;

public interface IMAPIConfig {
    MApiServiceProvider getMApiServiceProvider();

    ResponseUnauthorizedListener getResponseUnauthorizedListener();
}
