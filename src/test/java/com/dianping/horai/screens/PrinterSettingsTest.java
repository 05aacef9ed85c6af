package com.dianping.horai.screens;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.znct.holy.printer.core.PrinterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A printer is chosen and connected on the printer page, reached from 设置's "打印机设置" and from
 * "打印数据" when no printer is connected ("前往设置"), and its test page reaches the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

    /** The device's built-in printers outlive an app's run in this JVM: each test starts with none connected. */
    @Before
    public void noPrinterConnected() {
        for (String type : new String[]{"3", "4", "5", "6"}) {
            PrinterManager.getPrinter(type).initPrint(RuntimeEnvironment.getApplication(), null);
            PrinterManager.getPrinter(type).disConnectPrinter();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void printDataLeadsToThePrinterPageWhenNoneIsConnected() throws Exception {
        FragmentActivity queue = Screens.queueScreen("print-data");
        Screens.menu(queue, "打印数据");
        View statistics = Screens.dialogFragment(queue, "printStatisticsDialog");
        Screens.tap(statistics, "打印");
        Screens.tap(Screens.dialog().getWindow().getDecorView(), "前往设置");
        FragmentActivity printers = Screens.follow(queue);
        chooseAndPrintTestPage(printers.getWindow().getDecorView(), "商米/美团收银（pos或一体机）", "sunmi.txt");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void printerSettingsConnectsAPrinterAndPrintsATestPage() throws Exception {
        FragmentActivity settings = SettingsRowsTest.openSettings("printer-settings");
        View page = SettingsPagesTest.pane(settings, 2, "打印机设置");
        chooseAndPrintTestPage(page, "商米/美团收银（pos或一体机）", "sunmi.txt");
    }

    /** Connects the printer {@code name}, then prints the test page; checks it reached that printer's file. */
    private static void chooseAndPrintTestPage(View page, String name, String file) throws Exception {
        RecyclerView list = page.findViewById(R.id.printerListView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), name) != null) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no printer " + name + " to choose: " + Screens.texts(page), row);
        row.findViewById(R.id.printer_connect_btn).performClick();
        Screens.idle();
        assertEquals(name + "(已连接)", ((TextView) page.findViewById(R.id.connectedPrinterTV)).getText().toString());
        assertTrue(Screens.texts(list), !Screens.texts(list).contains("[" + name + "][连接]"));

        String before = printed().getOrDefault(file, "");
        Screens.tap(page, "打印测试页");
        String after = printed().getOrDefault(file, "");
        assertTrue("the test page did not reach " + file, after.startsWith(before) && after.substring(before.length()).contains("测试小票"));
    }

    /** What each built-in printer was sent, by file (their stand-ins keep it under files/printer). */
    private static java.util.Map<String, String> printed() throws Exception {
        java.util.Map<String, String> all = new java.util.HashMap<>();
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer").listFiles();
        for (File file : files == null ? new File[0] : files) {
            all.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return all;
    }
}
