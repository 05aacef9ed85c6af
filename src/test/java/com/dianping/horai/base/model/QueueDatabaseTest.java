/*
 * Writes four queue rows through one session on the "horai" database and clears that session's
 * entity cache. It then queries through a second session, so the rows are read back from the
 * database rather than from cached objects. The query keeps waiting rows of table type 1 and
 * orders them by number.
 */
package com.dianping.horai.base.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The queue database holds queue rows through the app's own DaoMaster, DaoSession and QueueInfoDao. */
@RunWith(RobolectricTestRunner.class)
public class QueueDatabaseTest {

    private DaoSession open() {
        return DaoMaster.newDevSession(RuntimeEnvironment.getApplication(), "horai");
    }

    /**
     * addTime is 1000 plus num, so a row's time identifies it: num 1 gives 1001.
     */
    private static QueueInfo queue(String flag, int num, int tableType, int status) {
        QueueInfo info = new QueueInfo();
        info.flag = flag;
        info.num = num;
        info.tableType = tableType;
        info.status = status;
        info.peopleCount = 2;
        info.addTime = 1000L + num;
        return info;
    }

    @Test
    public void queueRowsAreWrittenAndReadBackByStatusAndTableType() {
        DaoSession session = open();
        QueueInfoDao dao = session.getQueueInfoDao();
        // Rows are inserted out of number order (2 before 1), so the ascending result must come
        // from orderAsc. The REPAST row and the table type 2 row are the ones the filter must
        // drop, which leaves two.
        dao.insert(queue("A", 2, 1, QueueInfo.IN_QUEUE));
        dao.insert(queue("A", 1, 1, QueueInfo.IN_QUEUE));
        dao.insert(queue("A", 3, 1, QueueInfo.REPAST));
        dao.insert(queue("B", 1, 2, QueueInfo.IN_QUEUE));

        session.clear();
        List<QueueInfo> waiting = open().getQueueInfoDao().queryBuilder()
                .where(QueueInfoDao.Properties.Status.eq(QueueInfo.IN_QUEUE),
                        QueueInfoDao.Properties.TableType.eq(1))
                .orderAsc(QueueInfoDao.Properties.Num).list();

        assertEquals(2, waiting.size());
        assertEquals(1, waiting.get(0).num);
        assertEquals("A", waiting.get(0).flag);
        assertEquals(2, waiting.get(0).peopleCount);
        assertEquals(1001L, waiting.get(0).addTime);
        assertEquals(2, waiting.get(1).num);
    }
}
