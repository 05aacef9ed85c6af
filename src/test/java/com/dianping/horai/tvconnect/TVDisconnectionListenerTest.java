/*
 * Checks that a listener registered with the manager singleton hears a manual disconnect, as the
 * disconnect's own result listener does. The test registers a TVConnectionListener, then starts a
 * disconnect whose config carries a result listener. It waits only until that result listener has
 * been called, then checks that each listener was called exactly once. The registered listener is
 * removed in a finally block, so the singleton does not keep it after this test.
 */
package com.dianping.horai.tvconnect;

import com.dianping.horai.SettingsScreens;
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType;
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener;
import com.dianping.horai.tvconnect.listener.TVConnectionListener;
import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/** A listener registered for TV disconnections hears how a disconnect ended, as the disconnect's own listener does. */
@RunWith(RobolectricTestRunner.class)
public class TVDisconnectionListenerTest {

    @Test
    public void aRegisteredDisconnectionListenerHearsTheDisconnect() throws Exception {
        // Either callback counts, success or failure, because the test checks that word of the
        // disconnect arrives, not how it ended; atomic counters let the waiting test thread read
        // what a callback wrote.
        AtomicInteger told = new AtomicInteger();
        AtomicInteger heard = new AtomicInteger();
        TVConnectionListener listener = new TVConnectionListener() {
            public void onConnectSuccess(HoraiTVConnectionData data) { heard.incrementAndGet(); }
            public void onConnectFailed() { heard.incrementAndGet(); }
        };
        // Registered before the disconnect starts, so it cannot miss the notice.
        HoraiTVConnectManager.INSTANCE.registerTVDisConnectionListener(listener);
        try {
            HoraiTVConnectManager.INSTANCE.disConnect(HoraiTVConnectionType.MANUAL, new HoraiTVConnectionConfig("", "TV0001", "", "",
                    new HoraiTVConnectResultListener() {
                        public void onSuccess(HoraiTVConnectionData data) { told.incrementAndGet(); }
                        public void onFailed(String failMsg) { told.incrementAndGet(); }
                    }));
            // The wait is on told alone, so heard being 1 at the next lines means the registered
            // listener was called no later than the result listener; an exact 1 also catches a
            // second call.
            SettingsScreens.await(() -> told.get() > 0);
            assertEquals(1, told.get());
            assertEquals(1, heard.get());
        } finally {
            // The manager is a singleton, so without this the listener would stay registered even
            // when an assertion fails.
            HoraiTVConnectManager.INSTANCE.unRegisterDisConnectionListener(listener);
        }
    }
}
