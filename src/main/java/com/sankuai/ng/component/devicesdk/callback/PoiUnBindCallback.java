/*
 * Callback for a POI unbind request, reporting either success or a failure carried as an
 * ApiException.
 */
package com.sankuai.ng.component.devicesdk.callback;

import com.sankuai.ng.common.network.exception.ApiException;

public interface PoiUnBindCallback {
    void onFailure(ApiException exception);

    void onUnBindSuccess();
}
