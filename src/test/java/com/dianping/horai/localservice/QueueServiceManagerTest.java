/*
 * Runs numbers of one table type through the queue service and checks each result in the app's
 * database. The first test follows two numbers through take, call, skip, seat and revoke. The
 * second seats and then revokes a middle number while skipCallNum is 2, and checks the type's
 * query still lists the numbers in taking order. The third shows that an unknown table type takes
 * no number and reports failure code 3000.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.utils.OnCreateQueueListener;
import com.dianping.horai.localservice.utils.QueueUtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queue service takes, calls, skips, seats and revokes numbers through the app's database. */
@RunWith(RobolectricTestRunner.class)
public class QueueServiceManagerTest {

    /**
     * Pending main-looper work runs before the read, so writes posted there reach the database.
     * unique() returns the one row for that order id.
     */
    private static QueueInfo stored(String orderViewId) {
        ShadowLooper.idleMainLooper();
        return CommonUtilsKt.queueInfoDao().queryBuilder()
                .where(QueueInfoDao.Properties.OrderViewId.eq(orderViewId)).unique();
    }

    @Test
    public void numbersGoThroughCallSkipSeatAndRevoke() {
        TableTypeInfo small = new TableTypeInfo();
        small.type = 1;
        small.flag = "A";
        small.tableName = "小桌";
        QueueServiceManager service = QueueServiceManager.getInstance();

        QueueInfo first = service.createQueue(small, 2, null, null);
        QueueInfo second = service.createQueue(small, 3, null, null);
        assertEquals(1, first.num);
        assertEquals(2, second.num);
        assertEquals("小桌", stored(second.orderViewId).tableTypeName);
        assertEquals(QueueInfo.IN_QUEUE, stored(first.orderViewId).status);

        // Calling stamps callTime but leaves the number waiting (IN_QUEUE).
        service.callQueue(first);
        assertTrue(first.callTime > 0);
        assertEquals(QueueInfo.IN_QUEUE, first.status);

        service.skipQueue(first);
        service.repastQueue(second);
        // A skipped number is stored with status 6, and the test checks the raw value.
        assertEquals(6, stored(first.orderViewId).status);
        assertEquals(QueueInfo.REPAST, stored(second.orderViewId).status);

        // Revoking puts the skipped number back in the queue, keeps 6 as its lastStatus and stamps
        // invokeTime.
        service.revokeQueue(first);
        QueueInfo revoked = stored(first.orderViewId);
        assertEquals(QueueInfo.IN_QUEUE, revoked.status);
        assertEquals(6, revoked.lastStatus);
        assertTrue(revoked.invokeTime > 0);
    }

    @Test
    public void aSeatedNumberPutBackStaysBehindTheNumbersTakenBeforeIt() throws InterruptedException {
        TableTypeInfo big = new TableTypeInfo();
        big.type = 21;
        big.flag = "C";
        big.tableName = "大桌";
        QueueServiceManager service = QueueServiceManager.getInstance();
        // The shop config singleton is shared by later tests, so skipCallNum is set to 2 here and
        // put back to 0 in finally.
        ShopConfigManager.getInstance().getConfigDetail().skipCallNum = 2;
        try {
            QueueInfo[] numbers = new QueueInfo[4];
            for (int i = 0; i < numbers.length; i++) {
                // The 5 ms sleeps keep consecutive numbers from being created in the same
                // millisecond.
                Thread.sleep(5);
                numbers[i] = service.createQueue(big, 4, null, null);
            }
            // The third number is seated, then put back. It must be listed between the second and
            // the fourth (e.g. 1 2 3 4), not moved to the end.
            service.repastQueue(numbers[2]);
            service.revokeQueue(numbers[2]);

            StringBuilder order = new StringBuilder();
            for (QueueInfo info : QueueDataService.getInstance().query(big.type)) {
                order.append(info.num).append(' ');
            }
            assertEquals(numbers[0].num + " " + numbers[1].num + " " + numbers[2].num + " " + numbers[3].num + " ",
                    order.toString());
        } finally {
            ShopConfigManager.getInstance().getConfigDetail().skipCallNum = 0;
        }
    }

    @Test
    public void anUnknownTableTypeTakesNoNumber() {
        // A one-element array lets the anonymous listener record the code it receives.
        final int[] failure = new int[1];
        QueueInfo info = QueueUtilKt.generateNewQueueInfo("order-x", 99, 1, 2, null, null, 0, new OnCreateQueueListener() {
            @Override
            public void onSuccess(QueueInfo queueInfo) {
            }

            @Override
            public void onFail(int statusCode, String msg) {
                failure[0] = statusCode;
            }
        });
        // Type 99 matches no table type, so no QueueInfo is made and onFail reports 3000.
        assertNull(info);
        assertEquals(3000, failure[0]);
    }
}
