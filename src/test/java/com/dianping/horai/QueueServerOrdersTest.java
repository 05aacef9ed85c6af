/*
 * Checks that the queue's numbers come back from the server after the device starts over. Four
 * numbers are taken, then A01 is called, A02 seated and A03 skipped. The test waits until the
 * server store reflects each change and the device has nothing left to sync. It then signs out,
 * deletes the local orders table and walks the startup again, so every row afterwards must come
 * from the server. The restored screen must show A01 with its call count and A04 still waiting,
 * leave A02 out of the list, and hold A02 and A03 in history.
 */
package com.dianping.horai;

import android.app.Activity;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.login.LoginUtilsKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.QueueScreen.await;
import static com.dianping.horai.QueueScreen.row;
import static com.dianping.horai.QueueScreen.stored;
import static com.dianping.horai.QueueScreen.tapRow;
import static com.dianping.horai.QueueScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queue screen's numbers are kept on the queue server, so a device that starts over gets them back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class QueueServerOrdersTest {

    @After
    public void finish() throws Exception {
        QueueScreen.finish();
    }

    @Test
    public void numbersTakenCalledSeatedAndSkippedComeBackFromTheServer() throws Exception {
        String account = "orders-relogin";
        Activity queue = QueueScreen.start(account);
        QueueScreen.takeNumbers(queue, 0, 4);
        // The rows are tapped only after all four orders reach the server; the checks below look
        // the orders up there by number.
        assertTrue(await(() -> QueueOrderStore.orders(account).size() == 4, 20));
        tapRow(queue, "A01", R.id.callNum);
        tapRow(queue, "A02", R.id.repast);
        tapRow(queue, "A03", R.id.skipNum);
        // A single call tap is expected to raise callNoCount to 1, while seating and skipping set
        // statuses 5 and 6.
        assertTrue(await(() -> stored(account, "A", 1).callNoCount == 1 && stored(account, "A", 2).status == 5
                && stored(account, "A", 3).status == 6, 30));
        assertEquals(QueueInfo.IN_QUEUE, stored(account, "A", 1).status);
        // Calling A01 leaves it in the queue, just like A04, which was never touched.
        assertEquals(QueueInfo.IN_QUEUE, stored(account, "A", 4).status);
        // The server's answers acknowledge each change, so the heartbeat stops sending them.
        assertTrue(await(() -> "[]".equals(QueueDataService.getInstance().getSyncQueueInfo(0)), 10));

        // The device starts over: signed out from the screen, its orders' database cleared, signed in again.
        LoginUtilsKt.commonLogout(queue);
        // Once the local table is cleared, any order seen after the new start must have been
        // handed back by the server.
        CommonUtilsKt.queueInfoDao().deleteAll();
        Activity again = StartApp.walk(account);
        // A04's row shows that the list has loaded, so the single checks that follow do not race
        // the sync.
        assertTrue(await(() -> row(again, "A04") != null, 5));
        assertNotNull(row(again, "A01"));
        assertEquals("1", ((TextView) row(again, "A01").findViewById(R.id.badgeNum)).getText().toString());
        assertNull(row(again, "A02"));
        // Two small-table numbers are still waiting, A01 and A04, while A02 and A03 have left the
        // list.
        assertTrue(texts(again.getWindow().getDecorView()), texts(again.getWindow().getDecorView()).contains("小桌(2)"));
        int seated = 0;
        int skipped = 0;
        // Each count must come out exactly 1, so a duplicate history entry for A02 or A03 also
        // fails the test.
        for (QueueInfo info : QueueDataService.getInstance().getHistoryQueueList()) {
            seated += info.num == 2 && info.status == 5 ? 1 : 0;
            skipped += info.num == 3 && info.status == 6 ? 1 : 0;
        }
        assertEquals(1, seated);
        assertEquals(1, skipped);
    }
}
