// Stand-in for the queue server (see QueueServerStore): the shop's settings, table types, authority and devices.
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;

final class ShopSettingsAnswers {
    private ShopSettingsAnswers() {
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        return null;
    }
}
