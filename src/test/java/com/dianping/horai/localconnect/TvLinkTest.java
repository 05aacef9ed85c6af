package com.dianping.horai.localconnect;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.SubSettingActivity;
import com.dianping.horai.base.dataservice.QueueVoiceData;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.fragment.TVSettingFragment;
import com.dianping.horai.old.BluetoothChatManager;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.dianping.horai.provider.TVDeviceConnectManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TVs on the LAN, from the start: a TV whose IP the user types on the connect screen, or whose IP
 * the app kept from an earlier link, is connected to and gets the shop and the queue; the TV
 * settings list shows it and a font-size change reaches it. A TV on the published release is not
 * told to upgrade, a Bluetooth TV that fails to link leaves its list usable, and a number called on
 * a Bluetooth TV is marked as sent over Bluetooth while a LAN TV is linked too.
 */
@RunWith(RobolectricTestRunner.class)
public class TvLinkTest {

    /**
     * The queue screen of a fresh start. The app's services of an earlier run in this JVM end
     * first, and the TV address that run kept (the app's preferences outlive a test here) is
     * forgotten unless {@code tvIp} gives one.
     */
    static Activity start(String account, String tvIp) throws Exception {
        AppLifeManager.getInstance().shutdownService();
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "tv_ip", tvIp);
        return StartApp.walk(account);
    }

    /** The app closes (its services end and drop their links), then the TV goes away. */
    static void end(LanPeer peer) throws Exception {
        AppLifeManager.getInstance().shutdownService();
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "tv_ip", "");
        UserTaps.idle();
        peer.close();
    }

    private static Activity tvSettings(Activity queue) throws Exception {
        // As the settings list's "电视连接与播放设置" row opens it on a phone.
        SubSettingActivity.startSubSettingActivity(queue, TVSettingFragment.class);
        return UserTaps.follow(queue);
    }

    @Test
    public void aTvWhoseIpIsTypedGetsTheShopAndTheQueue() throws Exception {
        LanPeer tv = LanPeer.tv("tv-typed", "大厅电视");
        try {
            Activity queue = start("lan-tv-typed", "");
            Activity settings = tvSettings(queue);
            UserTaps.tap(settings, "添加电视设备");
            Activity connect = UserTaps.follow(settings);
            ((EditText) connect.findViewById(R.id.ipInput)).setText("127.0.0.1");
            UserTaps.tap(connect, "连接");

            JSONObject shop = new JSONObject(tv.await(1001, "shopName"));
            assertEquals("门店 lan-tv-typed", shop.getString("shopName"));
            assertTrue(tv.await(2006, "waitCount").startsWith("["));
            for (int i = 0; i < 100 && UserTaps.find(connect.getWindow().getDecorView(), "断开") == null; i++) {
                UserTaps.idle();
                Thread.sleep(50);
            }
            assertNotNull(UserTaps.find(connect.getWindow().getDecorView(), "IP:127.0.0.1"));
            assertEquals("127.0.0.1", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "tv_ip"));
        } finally {
            end(tv);
        }
    }

    @Test
    public void aTvKeptFromAnEarlierLinkIsReconnectedAtStartListedAndGetsTheFontSize() throws Exception {
        LanPeer tv = LanPeer.tv("tv-kept", "门口电视");
        try {
            start("lan-tv-kept", "");
            // An earlier link kept the TV's address; the next start reconnects it.
            Activity queue = start("lan-tv-kept", "127.0.0.1");
            JSONObject shop = new JSONObject(tv.await(1001, "shopName"));
            assertEquals("门店 lan-tv-kept", shop.getString("shopName"));
            tv.await(2006, "waitCount");

            Activity settings = tvSettings(queue);
            RecyclerView list = settings.findViewById(R.id.tvConfigs);
            assertEquals(1, list.getAdapter().getItemCount());
            assertNotNull(UserTaps.find(list, "门口电视"));
            UserTaps.tap(list, "字体大小");
            Activity font = UserTaps.follow(settings);
            SeekBar tips = font.findViewById(R.id.tipsSeekView).findViewById(R.id.seekBar);
            tips.setProgress(3);
            shadowOf(tips).getOnSeekBarChangeListener().onStopTrackingTouch(tips);

            JSONObject config = new JSONObject(tv.await(3005, "\"tipFontSize\":3"));
            assertEquals(3, config.getInt("tipFontSize"));
            assertEquals(3, TVDeviceConnectManager.getInstance().getTVDevice("tv-kept").getTVDeviceConfig().getTipsFontSize());
        } finally {
            end(tv);
        }
    }

    @Test
    public void theTvListFollowsATvThatGoesAwayAfterTheConnectScreenWasOpenedAndLeft() throws Exception {
        LanPeer tv = LanPeer.tv("tv-back", "前台电视");
        try {
            start("lan-tv-back", "");
            Activity queue = start("lan-tv-back", "127.0.0.1");
            tv.await(1001, "shopName");
            Activity settings = tvSettings(queue);
            RecyclerView list = settings.findViewById(R.id.tvConfigs);
            assertNotNull(UserTaps.find(list, "断开连接"));

            // The connect screen covers the settings (they stop), then the user comes back.
            UserTaps.tap(settings, "添加电视设备");
            Activity connect = UserTaps.follow(settings);
            Instrumentation screens = InstrumentationRegistry.getInstrumentation();
            screens.callActivityOnPause(settings);
            screens.callActivityOnStop(settings);
            connect.finish();
            screens.callActivityOnRestart(settings);
            screens.callActivityOnStart(settings);
            screens.callActivityOnResume(settings);
            UserTaps.idle();

            // The TV is switched off while the settings show: its row offers to reconnect.
            tv.close();
            UserTaps.shows(settings, "重连");
            assertNotNull(UserTaps.texts(list, new StringBuilder()).toString(), UserTaps.find(list, "重连"));
        } finally {
            end(tv);
        }
    }

    @Test
    public void aTvOfThePublishedVersionGetsNoUpgradeWarning() throws Exception {
        ShopContentStore.publishRelease("tv", 3000, "3.0.0", "", "http://localhost/horai-tv.apk", "", false);
        // A TV app of the older protocol, on a loopback address of its own so that its link
        // leaves the other tests' TV at 127.0.0.1 alone: it listens on port 30000 and answers
        // what the app sends with its name and version.
        ServerSocket oldTv = new ServerSocket();
        oldTv.setReuseAddress(true);
        oldTv.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 30000));
        Thread answers = new Thread(() -> {
            while (!oldTv.isClosed()) {
                try (Socket app = oldTv.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
                    for (String line = in.readLine(); line != null && !line.equals("[connection_end]"); line = in.readLine()) {
                        // what the app sends ends with this line
                    }
                    app.getOutputStream().write("{\"code\":1002,\"tvInfo\":{\"name\":\"大厅电视\",\"versionCode\":3000}}"
                            .getBytes(StandardCharsets.UTF_8));
                } catch (IOException closed) {
                    // the test ended
                }
            }
        });
        answers.setDaemon(true);
        answers.start();
        try {
            Activity settings = tvSettings(start("old-tv-current", ""));
            UserTaps.tap(settings, "添加电视设备");
            Activity connect = UserTaps.follow(settings);
            ((EditText) connect.findViewById(R.id.ipInput)).setText("127.0.0.2");
            UserTaps.tap(connect, "连接");
            for (int i = 0; i < 100 && !TVConnectManager.getInstance().getTV("127.0.0.2").isConnected(); i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }
            assertTrue(TVConnectManager.getInstance().getTV("127.0.0.2").isConnected());
            UserTaps.idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse("a TV of the published version is told to upgrade",
                        shown.isShowing() && UserTaps.find(shown.getWindow().getDecorView(), "升级提示") != null);
            }
        } finally {
            oldTv.close();
            TVConnectManager.getInstance().remove("127.0.0.2");
            ShopContentStore.withdrawRelease("tv");
            AppLifeManager.getInstance().shutdownService();
            UserTaps.idle();
        }
    }

    @Test
    public void aBluetoothTvThatFailsToConnectLeavesNoSpinner() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity settings = tvSettings(start("bt-tv-failed", ""));
        UserTaps.tap(settings, "添加电视设备");
        Activity connect = UserTaps.follow(settings);
        UserTaps.tap(connect, "蓝牙连接电视");
        Activity bluetooth = UserTaps.follow(connect);
        BluetoothDevice tv = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(tv).setName("客厅电视");
        // Major class audio/video, minor display and loudspeaker.
        shadowOf(tv).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x43C)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tv));
        UserTaps.idle();
        RecyclerView list = bluetooth.findViewById(R.id.printerListView);
        UserTaps.layOutLists(list, 800, 1200);

        // Bluetooth goes off before the tap, so the link to the TV cannot be made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        UserTaps.tap(list, "连接");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        for (int i = 0; i < 100 && spinner.isShowing(); i++) {
            Thread.sleep(50);
            UserTaps.idle();
        }
        assertFalse("the spinner still covers the list after the link failed", spinner.isShowing());
        assertFalse(bluetooth.isFinishing());
    }

    @Test
    public void aNumberCalledOnABluetoothTvIsMarkedBluetoothWhenALanTvJoinedToo() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String address = "00:11:22:33:44:77";
        BluetoothChatManager.connect(address, null);
        for (int i = 0; i < 100 && TVConnectManager.getInstance().getTV(address) == null; i++) {
            Thread.sleep(50);
        }
        try {
            TVConnectManager.getInstance().getTV(address).setTvCall(true);
            // A LAN TV joins after the Bluetooth TV: its sender is made.
            TVConnectManager.getInstance().updateOrInsert("127.0.0.6", 0);
            BluetoothChatService link = BluetoothChatManager.getBluetoothChatService(
                    new BluetoothServerDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
            InputStream tv = shadowOf((BluetoothSocket) ReflectionHelpers.getField(
                    ReflectionHelpers.getField(link, "connectedThread"), "socket")).getOutputStreamSink();
            EventBus.getDefault().post(new QueueVoiceData("请A001号就餐"));
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            for (int i = 0; i < 100 && !sent.toString("UTF-8").contains("请A001号就餐"); i++) {
                Thread.sleep(50);
                UserTaps.idle();
                byte[] bytes = new byte[tv.available()];
                sent.write(bytes, 0, tv.read(bytes, 0, bytes.length));
            }
            for (String frame : sent.toString("UTF-8").split("\\[connection_end]")) {
                if (frame.contains("请A001号就餐")) {
                    assertEquals("bluetooth", new JSONObject(frame).getString("type"));
                    return;
                }
            }
            throw new AssertionError("the called number never reached the Bluetooth TV: " + sent.toString("UTF-8"));
        } finally {
            TVConnectManager.getInstance().remove("127.0.0.6");
            TVConnectManager.getInstance().remove(address);
            BluetoothChatManager.remove(address);
        }
    }
}
