package com.landicorp.pos.device.printUtil;

import android.os.RemoteCallbackList;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.pos.device.service.IPrintCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The built-in printer's stand-in keeps each job in files/printer/landi.txt. */
@RunWith(RobolectricTestRunner.class)
public class PrinterDeviceTest {

    @Test
    public void appendedTextAndFeedArePrintedOnce() throws Exception {
        // Logs in to the device service before the printer singleton is fetched, with an empty
        // callback list.
        DeviceService.login(RuntimeEnvironment.getApplication());
        PrinterDevice printer = PrinterDevice.getInstance(new RemoteCallbackList<IPrintCallback>());
        File paper = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/landi.txt");

        printer.open();
        printer.append("A12 两位").feed(1);
        printer.start();
        ShadowLooper.idleMainLooper();
        printer.open();
        printer.append(PrintFormat.SCALE_2X2, "B03");
        printer.start();
        ShadowLooper.idleMainLooper();

        // The feed(1) shows as one extra newline after the first line, and the 2x2 scale leaves
        // only the text in the file.
        assertEquals("A12 两位\n\nB03\n", new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8));
    }
}
