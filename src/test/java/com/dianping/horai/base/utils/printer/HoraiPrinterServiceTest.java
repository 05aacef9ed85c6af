package com.dianping.horai.base.utils.printer;

import android.support.v4.app.FragmentActivity;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.PrintInfo;
import com.dianping.horai.base.model.PrinterTableSelectionInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.printer.IPrinterService;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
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
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A queue ticket goes through the app's printer service (registered at start by initHoraiApp) to
 * the built-in Sunmi printer, whose device stand-in keeps the printed job in files/printer/sunmi.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class HoraiPrinterServiceTest {
    private IHoraiPrintCallback callback;

    /** The start after the privacy agreement is accepted: the app initialises and registers its printer service. */
    private static IPrinterService startWithBuiltInPrinter() {
        AppContext.hasAgreePrivate = true;
        AppContext.setPrivateAgreeStatus(true);
        ((HoraiApplication) RuntimeEnvironment.getApplication()).applicationInitNormal();
        IPrinterService printer = HoraiInitApp.getInstance().getPrinterService();
        final String[] connected = new String[1];

        // As the printer screen does: list the built-in printer (which binds its service), then pick it.
        PrinterManager.hasConnectedPrinter("3");
        ShadowLooper.idleMainLooper();
        printer.connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
            public void onConnectSuccess(String type, String macAddr) { connected[0] = "connected " + type; }
            public void onConnectFailed(String type, String macAddr) { connected[0] = "failed " + type; }
            public void onDisConnectSuccess(String type, String macAddr) { }
            public void onDisConnectFailed(String type, String macAddr) { }
        });
        assertEquals("connected 3", connected[0]);
        return printer;
    }

    /** A print callback that keeps what the print reported in printed[0]. */
    private static IHoraiPrintCallback recordInto(final String[] printed) {
        return new IHoraiPrintCallback() {
            public void onPrePrint(long time) { }
            public void onPrintSuccess(long time) { printed[0] = "printed"; }
            public void onPrintFail(long time, HoraiPrinterException e) { printed[0] = "failed " + e.getMessage(); }
            public void onPrintFinished(long time) { }
            public void onPrintLog(long time, String log) { }
        };
    }

    /** Waits for the print to report, then reads the job the built-in printer keeps. */
    private static String printedTicket(String[] printed) throws Exception {
        assertEquals("printed", reported(printed));
        File paper = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/sunmi.txt");
        return new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aTicketIsPrintedOnTheBuiltInPrinterWithItsNumber() throws Exception {
        IPrinterService printer = startWithBuiltInPrinter();
        assertTrue(printer.isConnectPrinter());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        QueueInfo info = new QueueInfo();
        info.orderViewId = "ticket-1";
        info.flag = "B";
        info.num = 7;
        info.tableType = 2;
        info.tableTypeName = "中桌";
        info.peopleCount = 4;
        info.addTime = System.currentTimeMillis();
        String[] printed = new String[1];
        printer.printOrder(activity, new PrintInfo(info, 3), recordInto(printed));

        String ticket = printedTicket(printed);
        assertTrue(ticket, ticket.contains("中桌 B07"));
        assertTrue(ticket, ticket.contains("前面还有"));
    }

    @Test
    public void aTableSelectionTicketPrintsNoSeatForATableWithoutCode() throws Exception {
        IPrinterService printer = startWithBuiltInPrinter();

        // The table chosen for the order has a name but no table code.
        PrinterTableSelectionInfo info = new PrinterTableSelectionInfo();
        info.orderInfo = new QueueOrderDetailModel();
        info.orderInfo.peopleCount = 4;
        info.tableInfo = new TableQueryResultModel.TableInfo();
        info.tableInfo.tableName = "大厅";
        info.first = Arrays.asList(new PrinterTableSelectionInfo.PrintItem("用餐座位", "table.tableCode"),
                new PrinterTableSelectionInfo.PrintItem("用餐人数", "queueOrder.peopleCount"));
        // The task holds its callback weakly, as the screens keep theirs: this test keeps it in a field.
        String[] printed = new String[1];
        callback = recordInto(printed);
        printer.printTableSelection(RuntimeEnvironment.getApplication(), info, callback);

        String ticket = printedTicket(printed);
        assertTrue(ticket, ticket.contains("用餐人数: 4人"));
        assertFalse(ticket, ticket.contains("用餐座位"));
    }

    @Test
    public void aChineseTextCutToOneLineEndsWithItsEllipsis() throws Exception {
        startWithBuiltInPrinter();
        // 20 Chinese characters take 40 of the line's 32 half-width cells at size 24.
        TextPrintInfo text = new TextPrintInfo("一二三四五六七八九十一二三四五六七八九十", 24)
                .setMaxLineNumber(1).setEllipsizeEndText("...");
        final String[] printed = new String[1];
        PrintTask.newInstance().setPrinterType("3").setPrintInfoList(Collections.<BasePrintInfo>singletonList(text))
                .setPrintCallback(recordTaskInto(printed)).print();

        String ticket = printedTicket(printed);
        assertTrue(ticket, ticket.contains("一二三四五六七八九十一二三..."));
    }

    @Test
    public void aTicketForAUsbPrinterThatIsUnpluggedIsReportedAsFailed() throws Exception {
        startWithBuiltInPrinter();
        // The USB printer ("7") is the chosen type, but no USB printer is plugged in.
        final String[] printed = new String[1];
        PrintTask.newInstance().setPrinterType("7").setPrintInfoList(Collections.<BasePrintInfo>singletonList(
                new TextPrintInfo("B07", 24))).setPrintCallback(recordTaskInto(printed)).print();

        assertEquals("failed", reported(printed));
    }

    /** Waits for the print to report, and gives what it reported. */
    private static String reported(String[] printed) throws InterruptedException {
        for (int i = 0; i < 100 && printed[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return printed[0];
    }

    /** A task callback that keeps whether the print succeeded in printed[0]. */
    private static DPPosPrintCallback recordTaskInto(final String[] printed) {
        return new DPPosPrintCallback() {
            public void onPrePrint(long taskId) { }
            public void onPrintSuccess(long taskId, PrintResult result) { printed[0] = "printed"; }
            public void onPrintFailed(long taskId, PrintResult result) { printed[0] = "failed"; }
            public void onPrintFinished(long taskId, PrintResult result) { }
            public void onPrintLog(long taskId, String log) { }
        };
    }
}
