/*
 * Robolectric test of two refusals from a local master POS server and the user's way past each
 * one. The server starts signed out, so the first link attempt is refused with a dialog. After the
 * server signs in, the dialog's retry button links. The party's table is then opened over HTTP at
 * the POS while the seat dialog still offers it, so the open is refused. The party dines without a
 * table, and the POS order stays as it was. Server state is static and shared with the
 * MasterPosLinkTest helpers, which this test calls in order.
 */
package com.dianping.horai.nextmodule;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.sankuai.sjst.local.server.MasterPosServer;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the master POS refuses reaches the user, who can go on: a POS that no cashier signed in
 * refuses the link (its reason shown, with a retry that links once it is signed in); a table
 * the cashier opens at the POS while the seat dialog offers it refuses the party (its reason shown, and the party
 * may dine without it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MasterPosRulesTest {

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and idles between checks so queued UI work
     * can raise the dialog; it throws AssertionError if the text never appears.
     */
    private static View latestDialog(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked, so a matching dialog hidden under a newer one is
            // not found.
            if (dialog != null && dialog.isShowing() && UserTaps.find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog.getWindow().getDecorView();
            }
            Thread.sleep(50);
            UserTaps.idle();
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** The cashier opens a table at the POS itself (its own call to the POS's local server). */
    private static void openAtPos(long tableId, int guests) throws Exception {
        // A POST to the loopback server's port, the same route the POS's own screen uses.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + MasterPosServer.PORT + "/api/v1/order-tables/open").openConnection();
        post.setDoOutput(true);
        // The body is built by concatenation: tableId 102 and guests 2 give
        // {"tableId":102,"customerCount":2}.
        post.getOutputStream().write(("{\"tableId\":" + tableId + ",\"customerCount\":" + guests + "}").getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and reads the status, so this line is what makes the
        // call.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void theMasterPosRefusalsAreShownAndTheUserGoesOn() throws Exception {
        MasterPosServer.start();
        // The server is signed out before the first connect so that the link is refused.
        MasterPosServer.signOut();
        MasterPosServer.addTable("大厅", 102, "A2", 2);
        try {
            Activity queue = MasterPosLinkTest.cashierStart("lan-pos-rules");
            MasterPosLinkTest.connect(queue, "127.0.0.1");
            View refused = latestDialog("暂时无法连接主收银台");
            assertNotNull(UserTaps.find(refused, "主收银台未登录"));
            // A refusal must leave the manager unlinked.
            assertFalse(ConnectPosManager.getInstance().isConnect());

            // Signs in under the account's shop id, so the retry can succeed.
            MasterPosServer.signIn(QueueServerStore.idOf("lan-pos-rules"), "二号店");
            UserTaps.tap(refused, "重新连接");
            // Polls for up to 10 s until the retry links.
            for (int i = 0; i < 200 && !ConnectPosManager.getInstance().isConnect(); i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }
            assertTrue(ConnectPosManager.getInstance().isConnect());

            TableTypeInfo small = TableDataService.getInstance().getTableList().get(0);
            MasterPosLinkTest.deskTable("102", "A2", 2, small.type);
            QueueInfo second = QueueServiceManager.getInstance().createQueue(small, 1, null, null);
            UserTaps.idle();
            View tables = MasterPosLinkTest.pick(queue, second, "A2");
            // Opening A2 at the POS between listing and tapping makes the dialog's offer stale.
            openAtPos(102, 2);
            // The POS order id is kept to prove below that the refused open did not replace it.
            String posOrder = MasterPosServer.table(102).orderId;
            assertNotNull(posOrder);
            UserTaps.tap(tables, "开台");
            View taken = latestDialog("暂时无法进行就餐开台");
            assertNotNull(UserTaps.find(taken, "原因：A2已开台"));
            UserTaps.tap(taken, "直接就餐");
            // Polls for up to 5 s until the party reaches status 5.
            for (int i = 0; i < 100 && QueueDataService.getInstance().queryQueueInfo(second.orderViewId).status != 5; i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }
            QueueInfo dined = QueueDataService.getInstance().queryQueueInfo(second.orderViewId);
            assertEquals(5, dined.status);
            assertTrue(dined.mealTableName == null || dined.mealTableName.isEmpty());
            // Both the POS order and its guest count must be untouched by the refused open.
            assertEquals(posOrder, MasterPosServer.table(102).orderId);
            assertEquals(2, MasterPosServer.table(102).customerCount);
        } finally {
            // Runs in finally so the shared server and app state are reset even when an assertion
            // fails.
            MasterPosLinkTest.end();
        }
    }
}
