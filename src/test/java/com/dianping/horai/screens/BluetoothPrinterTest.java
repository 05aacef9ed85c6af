/*
 * Robolectric test of the printer settings page with Bluetooth turned on. A bonded printer is
 * broadcast as found, and the test finds its row and taps connect. It then runs the printer
 * service the page starts until the page shows that printer as connected.
 */
package com.dianping.horai.screens;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.znct.holy.printer.common.PrinterIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** On a device without a built-in printer, the Bluetooth printer the user connects on 打印机设置 is the one the page shows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theConnectedBluetoothPrinterIsShown() throws Exception {
        // Bluetooth is switched on before the page opens, so the page can list Bluetooth devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FragmentActivity settings = SettingsRowsTest.openSettings("bluetooth-printer");
        View page = SettingsPagesTest.pane(settings, 2, "打印机设置");

        // The scan finds a printer nearby.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The row is matched on this name, and the final text expects it too.
        shadowOf(printer).setName("BT-58");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // Major class imaging, minor printer.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x680)));
        // Sends the broadcast a scan would send, with the device attached.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Screens.idle();
        RecyclerView list = page.findViewById(R.id.printerListView);
        View row = null;
        // Every visible child is checked, and the last one showing "BT-58" is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            row = Screens.find(list.getChildAt(i), "BT-58") != null ? list.getChildAt(i) : row;
        }
        // On failure, the message lists the page's texts.
        assertNotNull("the printer found is not listed: " + Screens.texts(page), row);
        row.findViewById(R.id.printer_connect_btn).performClick();
        TextView connected = page.findViewById(R.id.connectedPrinterTV);
        // Tries up to 50 rounds of about 100 ms each until the label shows the connected text.
        for (int i = 0; i < 50 && !"BT-58(已连接)".contentEquals(connected.getText()); i++) {
            // The system runs the printer service the page started.
            for (Intent job; (job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                // Each queued start is run through create and startCommand by hand, because
                // started services do not run on their own here.
                Robolectric.buildService(PrinterIntentService.class, job).create().startCommand(0, 1);
            }
            Screens.idle();
            Thread.sleep(100);
        }
        // Asserted once more after the loop, because the loop also ends quietly when its rounds
        // run out.
        assertEquals("BT-58(已连接)", connected.getText().toString());
    }
}
