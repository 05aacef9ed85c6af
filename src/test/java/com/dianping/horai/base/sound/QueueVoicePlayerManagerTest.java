/*
 * Puts two numbers into the voice queue by two paths: callQueue on a ticket made by
 * QueueServiceManager, and doCallNumber on a hand-built VIP QueueInfo. It then stops them one at a
 * time with stopCallNumberUtil. After each step checkInCall must show that only the stopped number
 * left.
 */
package com.dianping.horai.base.sound;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.localservice.utils.QueueActionUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calling a number queues its spoken text (flag, then each digit; "vip" first for a VIP number); stop-calling takes it out. */
@RunWith(RobolectricTestRunner.class)
public class QueueVoicePlayerManagerTest {

    @Test
    public void callingQueuesTheSpokenNumberAndStopCallingRemovesIt() {
        TableTypeInfo table = new TableTypeInfo();
        table.type = 4;
        table.flag = "D";
        table.tableName = "特大桌";
        // createQueue assigns num, so the expected key is built from the ticket rather than from a
        // fixed value.
        QueueInfo info = QueueServiceManager.getInstance().createQueue(table, 2, null, null);
        QueueInfo vip = new QueueInfo();
        vip.flag = "VIPB";
        vip.num = 7;
        vip.highPriority = 1;
        QueueVoicePlayerManager voice = QueueVoicePlayerManager.getInstance();

        QueueServiceManager.getInstance().callQueue(info);
        QueueActionUtilsKt.doCallNumber(vip);
        // The key is the flag plus the number padded to two digits, so num 3 gives "D03" and num
        // 12 gives "D12". This is the same form as "VIPB07" for flag VIPB and num 7.
        String number = "D" + (info.num < 10 ? "0" : "") + info.num;
        assertTrue(voice.checkInCall(number));
        assertTrue(voice.checkInCall("VIPB07"));

        QueueActionUtilsKt.stopCallNumberUtil(info);
        assertFalse(voice.checkInCall(number));
        assertTrue(voice.checkInCall("VIPB07"));
        QueueActionUtilsKt.stopCallNumberUtil(vip);
        assertFalse(voice.checkInCall("VIPB07"));
    }
}
