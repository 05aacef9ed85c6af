/*
 * Runs TakeNumHelper's take-number path for one table type with a printer connected. The privacy
 * agreement is marked accepted before the app initialises, a printer is connected through the
 * app's printer service, and the helper is built over a bare activity's content view. It passes
 * when the callback reports one success and the stored row for type 7 is in the queue with print
 * status 1 and a print time. The printed ticket file must also hold the table name, flag and
 * number.
 */
package com.dianping.horai.common;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Quick mode: tapping a table type takes a number, prints its ticket and stores the print result on the row. */
@RunWith(RobolectricTestRunner.class)
public class TakeNumHelperTest {

    @Test
    public void tappingATableTypeTakesANumberAndPrintsItsTicket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The agreement is set in both places before the app's normal initialisation runs.
        AppContext.hasAgreePrivate = true;
        AppContext.setPrivateAgreeStatus(true);
        ((HoraiApplication) app).applicationInitNormal();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrinterManager.hasConnectedPrinter("3");
        ShadowLooper.idleMainLooper();
        // The connect callbacks do nothing; the outcome is read from the stored row and the
        // printed file instead.
        HoraiInitApp.getInstance().getPrinterService().connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
            public void onConnectSuccess(String type, String macAddr) { }
            public void onConnectFailed(String type, String macAddr) { }
            public void onDisConnectSuccess(String type, String macAddr) { }
            public void onDisConnectFailed(String type, String macAddr) { }
        });

        View screen = activity.findViewById(android.R.id.content);
        TakeNumHelper helper = new TakeNumHelper(activity, screen);
        // A one-slot array lets the callback change the count: success adds one and failure sets
        // -1. The poll stops on either, and the assert tells them apart.
        final int[] taken = new int[1];
        helper.setCallback(new TakeNumHelper.Callback() {
            public void onTakeNumSuccess() { taken[0]++; }
            public void onTakeNumFailed() { taken[0] = -1; }
        });
        TableTypeInfo table = new TableTypeInfo();
        table.type = 7;
        table.flag = "Q";
        table.tableName = "快取桌";

        helper.takeNum(table);
        QueueInfo row = null;
        // Runs up to 100 rounds of the main looper with a 50 ms sleep each, about 5 s in all, so
        // work on other threads can finish and post back.
        for (int i = 0; i < 100 && taken[0] == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, taken[0]);
        row = CommonUtilsKt.queueInfoDao().queryBuilder()
                .where(QueueInfoDao.Properties.TableType.eq(7)).unique();
        assertEquals(QueueInfo.IN_QUEUE, row.status);
        assertEquals(1, row.printStatus);
        assertTrue(row.printTime >= 0);

        String ticket = new String(Files.readAllBytes(new File(app.getFilesDir(), "printer/sunmi.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(ticket, ticket.contains("快取桌 Q" + CommonUtilsKt.numberFormat(row.num)));
    }
}
