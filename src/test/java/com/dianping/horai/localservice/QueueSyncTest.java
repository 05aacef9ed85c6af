/*
 * Checks queue sync through the singleton queue and data services under Robolectric. One test
 * takes a number, then reads the heartbeat payload after the take, after a server acknowledgement
 * and after a call. The other stores a table type and starts the service. It then hands the push
 * manager an order and its cancel as bytes, polling the data service until each takes effect.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.service.push.SharkPushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Cloud sync: the heartbeat payload carries a new order in full, nothing once the server has
 * acknowledged it, then only the call; and an order pushed by the server (pushCode 1) becomes a queue
 * row through the push listener the queue service registers at start, and is cancelled by pushCode 2.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueSyncTest {

    /** The entry of this order in the heartbeat payload (getSyncQueueInfo(0), as SyncManager posts it), or null. */
    private static JSONObject payloadEntry(String orderViewId) throws Exception {
        // The whole payload is parsed and scanned in order, and the first entry whose orderViewId
        // matches is returned; optString keeps an entry without that key from throwing.
        JSONArray payload = new JSONArray(QueueDataService.getInstance().getSyncQueueInfo(0));
        for (int i = 0; i < payload.length(); i++) {
            if (orderViewId.equals(payload.getJSONObject(i).optString("orderViewId"))) {
                return payload.getJSONObject(i);
            }
        }
        // Null is the expected answer for an acknowledged order that has not changed since.
        return null;
    }

    @Test
    public void theHeartbeatPayloadCarriesUnsyncedOrdersUntilTheServerAcknowledgesThem() throws Exception {
        TableTypeInfo bar = new TableTypeInfo(1, 2, "吧台", "H", 41, 1);
        QueueServiceManager service = QueueServiceManager.getInstance();
        // The row is returned directly, so the take is recorded before the payload is read.
        QueueInfo taken = service.createQueue(bar, 2, null, null);

        JSONObject full = payloadEntry(taken.orderViewId);
        assertNotNull(full);
        assertEquals(taken.num, full.getInt("no"));
        assertEquals("H", full.getString("flag"));
        assertEquals(QueueInfo.IN_QUEUE, full.getInt("status"));

        // The incremental sync answer (incrSyncOrderStatus status 1 at opTime) marks it synced.
        QueueDataService.getInstance().updateQueueOrderStatus(taken.orderViewId, 1, 0, taken.updateTime + 1000);
        assertNull(payloadEntry(taken.orderViewId));

        // The call changes the acknowledged order again, so it reappears in the payload.
        service.callQueue(taken);
        JSONObject call = payloadEntry(taken.orderViewId);
        assertNotNull(call);
        assertEquals(4, call.getInt("status"));
        assertEquals(taken.callTime, call.getLong("firstCallTime"));
        // The absent no field shows that this entry is not the full form checked first.
        assertFalse(call.has("no"));
    }

    /**
     * Polls up to 100 rounds of 50 ms, about 5 s, draining the main looper each round so that work
     * posted there by the push handling runs. It returns the last row read, which may be null or
     * in another status, and leaves the assertion to the caller.
     */
    private static QueueInfo awaitOrder(String orderViewId, int status) throws InterruptedException {
        QueueInfo info = null;
        for (int i = 0; i < 100 && (info == null || info.status != status); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            info = QueueDataService.getInstance().queryQueueInfo(orderViewId);
        }
        return info;
    }

    @Test
    public void aPushedOrderBecomesAQueueRowAndAPushedCancelCancelsIt() throws Exception {
        // The pushed messages carry this same shop id; the finally block sets it back to 0 because
        // the config singleton is shared with other tests.
        ShopConfigManager.getInstance().setShopId(5501, "QueueSyncTest");
        try {
            // The pushed order names tableType 42, and the row's expected name 包厢 comes from this
            // stored table type.
            TableDataService.getInstance().updateTableList(new ArrayList<>(Arrays.asList(new TableTypeInfo(5, 8, "包厢", "P", 42, 1))));
            // Must run before handlerPush, so that the push listener exists when the message
            // arrives.
            QueueServiceManager.getInstance().onStart();

            JSONObject order = new JSONObject().put("pushCode", 1).put("shopId", 5501).put("orderViewId", "pushed-1")
                    .put("tableType", 42).put("source", 2).put("peopleCount", 6).put("phoneNo", "13700000000").put("orderRemark", "靠窗");
            SharkPushManager.Companion.getInstance().handlerPush(new JSONArray().put(order).toString().getBytes(StandardCharsets.UTF_8));
            QueueInfo row = awaitOrder("pushed-1", QueueInfo.IN_QUEUE);
            assertNotNull(row);
            assertEquals(QueueInfo.IN_QUEUE, row.status);
            assertEquals("包厢", row.tableTypeName);
            assertEquals(2, row.source);
            assertEquals(6, row.peopleCount);
            assertEquals("靠窗", row.orderRemark);

            // The cancel carries only the push code, the shop and the order id that identifies the
            // row.
            JSONObject cancel = new JSONObject().put("pushCode", 2).put("shopId", 5501).put("orderViewId", "pushed-1");
            SharkPushManager.Companion.getInstance().handlerPush(new JSONArray().put(cancel).toString().getBytes(StandardCharsets.UTF_8));
            // awaitOrder keeps polling until the row reaches status 8.
            assertEquals(8, awaitOrder("pushed-1", 8).status);
        } finally {
            ShopConfigManager.getInstance().setShopId(0, "QueueSyncTest");
        }
    }
}
