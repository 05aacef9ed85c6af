/*
 * Switches on the per-user limit in the shop config, then takes numbers for one phone. A second
 * take returns null and reports 1001, and the same phone may take again after the first number
 * goes through repastQueue. The limit is set back to 0 in finally because the config singleton
 * outlives the test.
 */
package com.dianping.horai.localservice.utils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** With one number per user (userLimitStatus 1), a phone already waiting is refused with 1001 until its number is done. */
@RunWith(RobolectricTestRunner.class)
public class QueueUtilTest {

    @Test
    public void aPhoneAlreadyWaitingIsRefusedWith1001() {
        TableTypeInfo room = new TableTypeInfo(1, 10, "包间", "E", 5, 1);
        // A one-element array lets the anonymous listener record the code, since a captured local
        // must be effectively final.
        final int[] failure = new int[1];
        OnCreateQueueListener listener = new OnCreateQueueListener() {
            @Override
            public void onSuccess(QueueInfo queueInfo) {
            }

            @Override
            public void onFail(int statusCode, String msg) {
                failure[0] = statusCode;
            }
        };
        QueueServiceManager service = QueueServiceManager.getInstance();
        ShopConfigManager.getInstance().getConfigDetail().userLimitStatus = 1;
        try {
            QueueInfo first = service.createQueue(room, 2, "13800000000", listener);
            assertNotNull(first);
            assertNull(service.createQueue(room, 3, "13800000000", listener));
            assertEquals(1001, failure[0]);

            // After repastQueue, the first number no longer blocks the phone, so the next take
            // returns a row.
            service.repastQueue(first);
            assertNotNull(service.createQueue(room, 3, "13800000000", listener));
        } finally {
            ShopConfigManager.getInstance().getConfigDetail().userLimitStatus = 0;
        }
    }
}
