/*
 * Checks the queue numbering reset. Two numbers are taken for one table type, and the reset must
 * be refused while any of them waits. The first is seated and every remaining waiting number is
 * skipped, after which the reset is allowed and the next number taken is 1.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting the numbering is refused while numbers wait; once none wait, numbers restart at 1. */
@RunWith(RobolectricTestRunner.class)
public class QueueDataServiceTest {

    @Test
    public void resetIsRefusedWhileNumbersWaitThenNumbersRestartAtOne() {
        TableTypeInfo big = new TableTypeInfo();
        big.type = 3;
        big.flag = "C";
        big.tableName = "大桌";
        QueueServiceManager service = QueueServiceManager.getInstance();
        QueueDataService data = QueueDataService.getInstance();

        QueueInfo first = service.createQueue(big, 6, null, null);
        QueueInfo second = service.createQueue(big, 8, null, null);
        assertEquals(first.num + 1, second.num);
        assertFalse(data.checkCanReset());

        // Seating the first still leaves the second waiting, so the reset stays refused.
        service.repastQueue(first);
        assertFalse(data.checkCanReset());
        for (QueueInfo waiting : data.getAllInQueueList()) {
            service.skipQueue(waiting);
        }
        assertTrue(data.checkCanReset());

        data.resetQueue();
        // After resetQueue, numbering for type 3 starts again at 1.
        assertEquals(1, service.createQueue(big, 6, null, null).num);
    }
}
