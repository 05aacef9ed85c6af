/*
 * Checks the statistics slip the app prints from the queue server's day figures, on a landscape
 * tablet screen under Robolectric. The test signs in, connects printer "3" and waits until the
 * printer service reports it connected. It takes three numbers at the first table type and one at
 * the second, seats A01, skips A02, and waits until the server store holds all four. It then
 * prints the whole day, lunch and dinner from one open dialog. Each slip is the part of the
 * printer's output file written since that print began.
 */
package com.dianping.horai;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import static com.dianping.horai.QueueScreen.await;
import static com.dianping.horai.QueueScreen.stored;
import static com.dianping.horai.QueueScreen.tapRow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "打印数据" prints the day's figures per table type, computed by the queue server, for the whole day, lunch or dinner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PrintStatisticsTest {

    /**
     * Runs after each test, whether it passed or failed, so the shared process is signed out
     * before the next test class starts.
     */
    @After
    public void finish() throws Exception {
        QueueScreen.finish();
    }

    /**
     * The printer's output file, which this class only reads. Each print's slip is whatever the
     * file gains past the length it had before the print.
     */
    private static final File SLIPS = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/sunmi.txt");

    /** Chooses the period in the open statistics dialog, presses print, and returns what the printer got. */
    private static String print(View dialog, int period) throws Exception {
        // The length is taken before the clicks, so earlier slips in the same file are not part of
        // the result.
        long before = SLIPS.length();
        dialog.findViewById(period).performClick();
        dialog.findViewById(R.id.printBtn).performClick();
        // The test waits up to 10 s, which is 50 await steps of 200 ms, until the slip holds 总计
        // and then 平均等待. (?s) lets .* cross the slip's line breaks.
        assertTrue(await(() -> printed(before).matches("(?s).*总计.*平均等待.*"), 10));
        // The [raw] markers are stripped so that the assertions compare only the slip's text
        // lines.
        return printed(before).replace("[raw]", "");
    }

    private static String printed(long from) {
        byte[] all = slips();
        // Decodes only the bytes past the offset. For example, with 120 bytes before a print and
        // 300 after, it decodes the 180 bytes starting at offset 120.
        return new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
    }

    private static byte[] slips() {
        try {
            return Files.readAllBytes(SLIPS.toPath());
        } catch (java.io.IOException e) {
            // A missing or unreadable file counts as empty, so before the first slip arrives the
            // polling in print keeps going instead of throwing.
            return new byte[0];
        }
    }

    @Test
    public void theStatisticsSlipHasTheDaysFiguresPerTableTypeForEachPeriod() throws Exception {
        String account = "orders-statistics";
        Activity queue = QueueScreen.start(account);
        PrinterManager.hasConnectedPrinter("3");
        // The supplier never holds, so this only runs the looper and sleeps for about one second.
        await(() -> false, 1);
        // The callbacks do nothing; success is checked below by polling isConnectPrinter for up to
        // 5 s.
        HoraiInitApp.getInstance().getPrinterService().connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
            public void onConnectSuccess(String type, String macAddr) { }
            public void onConnectFailed(String type, String macAddr) { }
            public void onDisConnectSuccess(String type, String macAddr) { }
            public void onDisConnectFailed(String type, String macAddr) { }
        });
        assertTrue(await(() -> HoraiInitApp.getInstance().getPrinterService().isConnectPrinter(), 5));
        // Table index 0 gets A01 to A03 and index 1 gets one number, so the small-table section
        // shows 3 taken and the medium-table section shows 1.
        QueueScreen.takeNumbers(queue, 0, 3);
        QueueScreen.takeNumbers(queue, 1, 1);
        tapRow(queue, "A01", R.id.repast);
        tapRow(queue, "A02", R.id.skipNum);
        // The figures are computed by the server, so the test waits until its store has all four
        // orders, with A01 at the seated status (5) and A02 at the skipped status (6).
        assertTrue(await(() -> QueueOrderStore.orders(account).size() == 4 && stored(account, "A", 1).status == 5
                && stored(account, "A", 2).status == 6, 30));

        QueueScreen.menu(queue, "打印数据");
        DialogFragment statistics = (DialogFragment) ((FragmentActivity) queue).getSupportFragmentManager().findFragmentByTag("printStatisticsDialog");
        // The fragment's own view is used when it has one; otherwise the test searches its dialog
        // window's decor view.
        View dialog = statistics.getView() != null ? statistics.getView() : statistics.getDialog().getWindow().getDecorView();
        String day = print(dialog, R.id.wholeDay);
        assertTrue(day, day.startsWith("全天排队数据\n\n门店 orders-statistics\n"));
        // For small tables, 1 seated out of 3 taken gives 33%, and 1 skipped out of 3 gives 33%.
        assertTrue(day, day.contains("小桌\n    取号桌数：3(0人)\n    就餐桌数：1(0人)\n    就餐率：33%\n    过号桌数：1(0人)\n    过号率：33%\n"));
        assertTrue(day, day.contains("中桌\n    取号桌数：1(0人)\n    就餐桌数：0(0人)\n"));
        // For all tables, 4 numbers were taken, all offline, and 1 was seated out of 4, giving
        // 25%.
        assertTrue(day, day.contains("总计\n    取号桌数：4(0人)\n    线上取号总桌数：0(0人)\n    线下取号总桌数：4(0人)\n    就餐桌数：1(0人)\n    就餐率：25%\n"));

        // Lunch is 10:00 to 15:00, dinner 15:00 to midnight: the numbers count in the period they were taken in.
        Calendar taken = Calendar.getInstance();
        // The hour is read in the default time zone, from the time the server stored for A01.
        taken.setTimeInMillis(stored(account, "A", 1).addTime);
        int hour = taken.get(Calendar.HOUR_OF_DAY);
        String lunch = print(dialog, R.id.nooningItem);
        String dinner = print(dialog, R.id.dinnerItem);
        assertTrue(lunch, lunch.startsWith("午市排队数据\n"));
        assertTrue(dinner, dinner.startsWith("晚市排队数据\n"));
        // If A01 was taken at 11:00, lunch is expected to hold the figures; at 16:00 dinner is. At
        // 08:00 the result is null, and both periods are checked as empty.
        String periodTaken = hour >= 10 && hour < 15 ? lunch : hour >= 15 ? dinner : null;
        for (String period : new String[]{lunch, dinner}) {
            // == compares references, and periodTaken is either one of these two strings or null.
            if (period == periodTaken) {
                assertTrue(period, period.contains("小桌\n    取号桌数：3(0人)\n    就餐桌数：1(0人)\n"));
                assertTrue(period, period.contains("总计\n    取号桌数：4(0人)\n"));
            } else {
                // The other period has no small-table section and a total of 0 taken.
                assertFalse(period, period.contains("小桌"));
                assertTrue(period, period.contains("总计\n    取号桌数：0(0人)\n"));
            }
        }
    }
}
