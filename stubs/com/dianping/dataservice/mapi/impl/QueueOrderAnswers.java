// Stand-in for the queue server (see QueueServerStore): the shop's orders, their sync, statistics and devices.
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.horai.base.mapimodel.OQWIncrSyncResponse;
import com.dianping.horai.base.mapimodel.OQWQueueOrderResponse;
import com.dianping.horai.base.mapimodel.SyncQueueOrderResult;

import java.util.List;
import java.util.Map;

final class QueueOrderAnswers {
    private QueueOrderAnswers() {
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        switch (api) {
            case "getqueueorders.oqw": {
                // The queue is empty.
                OQWQueueOrderResponse response = new OQWQueueOrderResponse();
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject().edit().putArray("Content", new DPObject[0]).generate();
            }
            case "incrsyncqueueorder.oqw": {
                // Nothing changed on the server since the last sync: no online orders, status changes or scans.
                SyncQueueOrderResult result = new SyncQueueOrderResult();
                result.opTime = System.currentTimeMillis();
                OQWIncrSyncResponse response = new OQWIncrSyncResponse();
                response.statusCode = QueueServerStore.OK;
                response.syncQueueOrderResult = result;
                return response.toDPObject();
            }
            default:
                return null;
        }
    }
}
