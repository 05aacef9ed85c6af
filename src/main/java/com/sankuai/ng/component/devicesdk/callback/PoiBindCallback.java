/*
 * Callback for a POI bind attempt, reporting plain success, an already-bound POI given by
 * ownBindPoi, or a failure carried as an ApiException.
 */
package com.sankuai.ng.component.devicesdk.callback;

import com.sankuai.ng.common.network.exception.ApiException;

public interface PoiBindCallback {

    void onSuccess();

    void onForceBindPoi(String ownBindPoi);

    void onFailure(ApiException exception);
}
