/*
 * Checks that an order a consumer app takes at the shop reaches the queue screen through the sync.
 * A01 is taken on the device, then a remote order is added straight to the server store. The test
 * waits for it to show as A02 with the 美团 source label, its party size and its remark, while A01's
 * label stays hidden. It then waits until the device reports the number back, and checks that the
 * server holds that order once, with the same view id, alongside A01.
 */
package com.dianping.horai;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.base.mapimodel.OQWQueueOrder;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.localservice.QueueDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.QueueScreen.await;
import static com.dianping.horai.QueueScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A number a consumer app takes at the shop reaches the queue screen with the sync, labelled with its source. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RemoteOrderSyncTest {

    @After
    public void finish() throws Exception {
        QueueScreen.finish();
    }

    @Test
    public void anOrderFromAConsumerAppAppearsWithItsSourceWithinASync() throws Exception {
        String account = "orders-remote";
        Activity queue = QueueScreen.start(account);
        QueueScreen.takeNumbers(queue, 0, 1);
        // The returned id is the order's view id; it is used to find the order on the device and
        // to match the number the server stores.
        String id = QueueOrderStore.addRemoteOrder(account, 1, 4, 2, "13800001111", "靠窗");

        // The test allows up to 12 s, which is 60 steps of 200 ms, for a sync beat to bring the
        // order in.
        assertTrue(await(() -> row(queue, "A02") != null, 12));
        View row = row(queue, "A02");
        assertEquals("美团", ((TextView) row.findViewById(R.id.source)).getText().toString());
        assertEquals(View.GONE, row(queue, "A01").findViewById(R.id.source).getVisibility());
        QueueInfo taken = QueueDataService.getInstance().queryQueueInfo(id);
        assertEquals(2, taken.peopleCount);
        assertEquals("靠窗", taken.orderRemark);

        // The device sends back the number it gave; the server then holds it as one of the queue's orders, once.
        assertTrue(await(() -> QueueScreen.stored(account, "A", 2) != null, 12));
        // A further 6 s lets later syncs run, so a duplicate they added would break the counts of
        // 2 below.
        await(() -> false, 6);
        OQWQueueOrder stored = QueueScreen.stored(account, "A", 2);
        assertEquals(id, stored.orderViewId);
        assertEquals(QueueInfo.IN_QUEUE, stored.status);
        // Exactly two orders means the number sent back was merged into the remote order instead
        // of being added as a new one.
        assertEquals(2, QueueOrderStore.orders(account).size());
        assertEquals(2, QueueDataService.getInstance().getAllAvailableList().size());
    }
}
