/*
 * Starts a Wi-Fi connection record through DeviceConnectionReportManager and lets no connection
 * complete. It then advances the main looper's clock by 10 seconds and checks the last message
 * logged under the MetricMonitorService tag.
 */
package com.dianping.horai.base.manager.log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** A device connection that never comes up is reported, 10 s after its start, with the timeout result (4). */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionReportTest {

    @Test
    public void aConnectionThatNeverComesUpIsReportedAsATimeout() {
        DeviceConnectionReportManager.INSTANCE.recordConnectStart("192.168.1.20", DeviceConnectType.CONNECT_TYPE_WIFI, false, null);
        // Advancing the clock, rather than only running due tasks, lets work delayed by 10 s after
        // the start run inside this call.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("MetricMonitorService");
        String last = reports.get(reports.size() - 1).msg;
        assertTrue(last, last.contains("connect_result=4"));
    }
}
