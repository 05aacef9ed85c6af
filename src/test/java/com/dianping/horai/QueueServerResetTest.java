/*
 * Checks that resetting the queue also ends the day's queue on the server. Two numbers are taken,
 * A01 seated and A02 skipped, and the test waits for the server to store both. It then confirms
 * 归零排号 and takes one new number, which starts again at 1. After signing out, clearing the local
 * orders and starting again, only that new A01 may come back, waiting, with an empty history.
 */
package com.dianping.horai;

import android.app.Activity;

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
import static com.dianping.horai.QueueScreen.dialog;
import static com.dianping.horai.QueueScreen.row;
import static com.dianping.horai.QueueScreen.stored;
import static com.dianping.horai.QueueScreen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * "归零排号" ends the day's queue on the server too: a device that starts over gets only the numbers taken after it,
 * while the server keeps the cleared ones for the day's figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class QueueServerResetTest {

    @After
    public void finish() throws Exception {
        QueueScreen.finish();
    }

    @Test
    public void aResetQueueIsNotHandedBackAfterARelogin() throws Exception {
        String account = "orders-reset";
        Activity queue = QueueScreen.start(account);
        QueueScreen.takeNumbers(queue, 0, 2);
        tapRow(queue, "A01", R.id.repast);
        tapRow(queue, "A02", R.id.skipNum);
        // The test waits for A02's skipped status on the server, so the reset below comes after
        // both changes have been stored.
        assertTrue(await(() -> QueueOrderStore.orders(account).size() == 2 && stored(account, "A", 2) != null
                && stored(account, "A", 2).status == 6, 30));

        QueueScreen.menu(queue, "归零排号");
        // The menu item asks first; the reset happens only once the confirm button of the dialog
        // now showing is tapped.
        dialog().findViewById(R.id.confirmButton).performClick();
        QueueScreen.takeNumbers(queue, 0, 1);
        // The server keeps both cleared orders and adds the new one, so 2 + 1 = 3.
        assertTrue(await(() -> QueueOrderStore.orders(account).size() == 3, 10));
        // After the reset, numbering starts over, so the new number is 1 again.
        assertEquals(1, QueueDataService.getInstance().getAllAvailableList().get(0).num);

        LoginUtilsKt.commonLogout(queue);
        CommonUtilsKt.queueInfoDao().deleteAll();
        Activity again = StartApp.walk(account);
        assertTrue(await(() -> row(again, "A01") != null, 5));
        // Of the server's three orders, only the one taken after the reset comes back to the
        // device.
        assertEquals(1, QueueDataService.getInstance().getAllAvailableList().size());
        QueueInfo kept = QueueDataService.getInstance().getAllAvailableList().get(0);
        assertEquals(QueueInfo.IN_QUEUE, kept.status);
        assertNull(row(again, "A02"));
        // Even the seated and skipped orders from before the reset are not returned as history.
        assertEquals(0, QueueDataService.getInstance().getHistoryQueueList().size());
    }
}
