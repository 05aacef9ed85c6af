/*
 * Drives the speaker page of the settings screen on a tablet-sized landscape configuration.
 * Bluetooth is switched on with an A2DP proxy in place, and a bonded loudspeaker is announced
 * through an ACTION_FOUND broadcast. The test then checks the row this produces and how the row's
 * action label moves when the connect attempt does not succeed. The page is reached through
 * SettingsRowsTest.openSettings and SettingsPagesTest.pane, so it is the pane fragment of the
 * third tab's 音箱连接 row.
 */
package com.dianping.horai.screens;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 音箱连接: a paired speaker found nearby that does not take the connection offers 连接 again. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSpeakerTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aFailedConnectOffersConnectAgain() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The proxy is set before openSettings, so it is already in place whenever the page asks
        // the adapter for the A2DP profile.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        FragmentActivity settings = SettingsRowsTest.openSettings("bluetooth-speaker");
        View page = SettingsPagesTest.pane(settings, 2, "音箱连接");

        // Name, bond state and class are all set before the device is broadcast, so the page sees
        // a complete device when it handles the broadcast.
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(speaker).setName("Speaker-1");
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        // Major class audio/video, minor loudspeaker.
        shadowOf(speaker).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x414)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        // Idling lets the broadcast reach the page and the list refresh before the row is searched
        // for.
        Screens.idle();
        View row = Screens.find(page.findViewById(R.id.audioListView), "Speaker-1");
        assertNotNull("the speaker found is not listed: " + Screens.texts(page), row);
        // The button is looked up from the row's parent, the view that holds both the name and its
        // action.
        TextView action = ((View) row.getParent()).findViewById(R.id.action_btn);
        assertEquals("连接", action.getText().toString());

        action.performClick();
        assertEquals("连接中...", action.getText().toString());
        // The label is 连接中... right after the click, and only once the main looper has run does
        // the failed attempt turn it back to 连接.
        Screens.idle();
        assertEquals("连接", action.getText().toString());
    }
}
