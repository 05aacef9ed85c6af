/*
 * Runs under Robolectric against the library's singletons, which can outlive one test, so each
 * test undoes in a finally block the devices and listener it added. One test stores two devices
 * whose addresses share a prefix and removes one of them. The other counts status-1 callbacks for
 * one device across two heartbeat checks on its uuid, with its stored status set to 0 and the
 * handler reset in between.
 */
package com.meituan.diancan.nbconnect;

import com.dianping.horai.SettingsScreens;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.eventhandler.HeartBitEventHandler;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.data.source.DeviceDataSource;
import com.meituan.diancan.nbconnect.core.data.source.DeviceSPDataSource;
import com.meituan.diancan.nbconnect.lannet.client.NettyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The LAN library's stored devices: removing one by its address, and reconnecting one when its peer's heartbeat comes again. */
@RunWith(RobolectricTestRunner.class)
public class StoredDevicesTest {

    private static BaseDevice device(String uuid, String name, String ip) {
        BaseDevice device = new BaseDevice();
        device.setUuid(uuid);
        device.setDeviceName(name);
        device.setRemoteAddress(ip);
        return device;
    }

    @Test
    public void removingADeviceByItsAddressKeepsTheDeviceWhoseAddressStartsAlike() {
        DeviceRepository.getInstance().add(device("tv-one", "大厅电视", "192.0.2.1"));
        DeviceRepository.getInstance().add(device("tv-ten", "门口电视", "192.0.2.10"));
        try {
            DeviceRepository.getInstance().remove("192.0.2.1");
            // Both data sources are checked because the device went in through the repository, and
            // the other device must survive the removal in each.
            assertNotNull(DeviceDataSource.getInstance().getDeviceByRemoteAddress("192.0.2.10"));
            assertNotNull(DeviceSPDataSource.getInstance().getDeviceByRemoteAddress("192.0.2.10"));
        } finally {
            DeviceRepository.getInstance().remove("192.0.2.1");
            DeviceRepository.getInstance().remove("192.0.2.10");
        }
    }

    @Test
    public void aDisconnectedDeviceIsReconnectedOnItsPeersNextHeartbeat() {
        // The client reports to the same dispatcher from which the listener below is removed in
        // cleanup, so the client's connect-state changes reach that listener.
        NettyClient.getInstance().setConfig(NBConnect.getInstance().getConfig());
        NettyClient.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        BaseDevice tv = device("heartbeat-tv", "后厨电视", "192.0.2.20");
        DeviceRepository.getInstance().add(tv);
        AtomicInteger connecting = new AtomicInteger();
        NBConnect.getInstance().addOnConnectStateListener(StoredDevicesTest.class.getName(), new OnConnectStateListener() {
            public void onConnectingOrSuccess(BaseDevice device, int connectStatus) {
                // Only status 1 for this test's address is counted, so callbacks for devices left
                // by other tests do not change the count.
                if (connectStatus == 1 && "192.0.2.20".equals(device.getRemoteAddress())) {
                    connecting.incrementAndGet();
                }
            }
            public void onConnectFailed(BaseDevice device, int errorType, String failedMsg) { }
        });
        try {
            // idle is called before the check and again before each assertion, so callbacks that
            // arrive after checkDevice returns are still counted.
            SettingsScreens.idle();
            HeartBitEventHandler.getInstance().checkDevice("heartbeat-tv");
            SettingsScreens.idle();
            assertEquals(1, connecting.get());

            // The device drops; reset lets the peer's next heartbeat connect it again.
            DeviceRepository.getInstance().getDeviceByRemoteAddress("192.0.2.20").setConnectStatus(0);
            HeartBitEventHandler.getInstance().reset(tv);
            // This is the same uuid as the first check, and the count must go from 1 to 2: one
            // more status-1 callback after the reset.
            HeartBitEventHandler.getInstance().checkDevice("heartbeat-tv");
            SettingsScreens.idle();
            assertEquals(2, connecting.get());
        } finally {
            ConnectStateDispatcher.getInstance().remove(StoredDevicesTest.class.getName());
            DeviceRepository.getInstance().remove("192.0.2.20");
        }
    }
}
