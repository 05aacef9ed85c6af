/*
 * Builds a hall queue of five numbers, skips the first four and sets the shop's canDelayLimit to
 * 2. It then shows QueueHistoryFragment in a bare activity and asks it to restore two of the
 * skipped numbers. The oldest must be refused with the limit message and keep its stored status,
 * while the newest skipped one must go back into the queue. The limit is reset to 0 in finally so
 * it does not reach later tests in the same process.
 */
package com.dianping.horai.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Restoring a skipped number from history is refused with "已超过过号数量上限" when the queue head is more
 * than canDelayLimit numbers past it, and allowed within the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueHistoryFragmentTest {

    /**
     * Reads the status back from the stored table by orderViewId, so the asserts see what was
     * saved, not the in-memory object.
     */
    private static int stored(QueueInfo info) {
        return CommonUtilsKt.queueInfoDao().queryBuilder()
                .where(QueueInfoDao.Properties.OrderViewId.eq(info.orderViewId)).unique().status;
    }

    /**
     * Searches depth first for any TextView whose text contains the given words. Visibility is not
     * checked, so a hidden view also counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aSkippedNumberTooFarBehindTheHeadIsNotRestored() {
        TableTypeInfo hall = new TableTypeInfo();
        hall.type = 12;
        hall.flag = "H";
        hall.tableName = "大厅";
        QueueServiceManager service = QueueServiceManager.getInstance();
        QueueInfo[] numbers = new QueueInfo[5];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = service.createQueue(hall, 2, null, null);
        }
        // After the four skips, numbers[4] is the head. numbers[0] is four places behind it,
        // beyond the limit of 2, and numbers[3] is one place behind, within it.
        for (int i = 0; i < 4; i++) {
            service.skipQueue(numbers[i]);
        }
        ShopConfigManager.getInstance().getConfigDetail().canDelayLimit = 2;
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            QueueHistoryFragment history = QueueHistoryFragment.Companion.newInstance(0);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
            ShadowLooper.idleMainLooper();

            history.onCallCancel(numbers[0]);
            ShadowLooper.idleMainLooper();
            assertTrue(shows(activity.getWindow().getDecorView(), "已超过过号数量上限"));
            assertEquals(6, stored(numbers[0]));

            history.onCallCancel(numbers[3]);
            ShadowLooper.idleMainLooper();
            assertEquals(QueueInfo.IN_QUEUE, stored(numbers[3]));
        } finally {
            ShopConfigManager.getInstance().getConfigDetail().canDelayLimit = 0;
        }
    }
}
