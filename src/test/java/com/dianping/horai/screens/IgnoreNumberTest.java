/*
 * Takes a number for the first table type through QueueServiceManager and deletes it from its info
 * dialog on the phone-sized queue screen. It then checks the history tab and the stored row. Two
 * finders walk the decor view for a visible RecyclerView child that holds both the exact number
 * text and a marker view: tableInfo for queue rows and status for history rows. The history row
 * may appear only after the main looper and background work have run, so the test polls for it
 * before checking the 已放弃 label and the stored fields.
 */
package com.dianping.horai.screens;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.utils.CommonUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A number taken, then deleted from its info dialog on the queue screen is ignored: history says 已放弃 (not 顾客已取消), and so does the stored row. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreNumberTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void anIgnoredNumberShowsAsGivenUpInHistory() throws Exception {
        FragmentActivity queue = Screens.queueScreen("ignore");
        TableTypeInfo table = TableDataService.getInstance().getTableList().get(0);
        QueueInfo taken = QueueServiceManager.getInstance().createQueue(table, 2, "", null);
        Screens.idle();
        // This is the label the rows show, the flag followed by the formatted num. Screens.find
        // must match it exactly, not as a substring.
        String number = taken.flag + CommonUtilsKt.numberFormat(taken.num);
        // Any dialog still showing after the number is taken is dismissed, so the row can be
        // clicked with nothing left over on top.
        dismissDialogs();

        View row = queueRow(queue, number);
        assertNotNull(number + " is not in the queue list", row);
        row.findViewById(R.id.tableInfo).performClick();
        Screens.idle();
        View info = Screens.dialog().getWindow().getDecorView();
        assertTrue(Screens.texts(info), Screens.texts(info).contains(number));
        Screens.tap(info, "删除号码");
        // The confirmation that 删除号码 opened is now the latest dialog, so 是 is tapped there.
        Screens.tap(Screens.dialog().getWindow().getDecorView(), "是");

        Screens.tap(queue.getWindow().getDecorView(), "历史订单");
        View history = historyRow(queue, number);
        // This allows up to 30 rounds of a 100 ms sleep plus an idle, about three seconds in all,
        // for the history row to show. Once it is found the loop stops early.
        for (int i = 0; i < 30 && history == null; i++) {
            Thread.sleep(100);
            Screens.idle();
            history = historyRow(queue, number);
        }
        assertNotNull(number + " is not in history: " + Screens.texts(queue.getWindow().getDecorView()), history);
        assertEquals("已放弃", ((TextView) history.findViewById(R.id.status)).getText().toString());
        QueueInfo stored = CommonUtilsKt.queueInfoDao().queryBuilder()
                .where(QueueInfoDao.Properties.OrderViewId.eq(taken.orderViewId)).unique();
        // The stored copy is read back by the taken number's orderViewId. This test pins status at
        // 8 and ignoreQueue at 1.
        assertEquals(8, stored.status);
        assertEquals(1, stored.ignoreQueue);
    }

    /**
     * Dismisses each dialog ShadowDialog recorded that is still showing, then idles so the
     * dismissals take effect before the next click.
     */
    private static void dismissDialogs() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Screens.idle();
    }

    /** The row showing {@code number} in a visible list of the queue screen with rows of {@code rowId}. */
    private static View row(View root, String number, int rowId) {
        // A hidden subtree returns null at once, so rows of a list that is not showing are never
        // matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A child counts only if it holds a rowId view and the exact number text.
                // Otherwise the search falls through and also descends into every child, so lists
                // nested deeper are searched too.
                if (child.findViewById(rowId) != null && Screens.find(child, number) != null) {
                    return child;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), number, rowId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View queueRow(FragmentActivity queue, String number) {
        // The marker id selects which list's row is wanted when the same number text appears in
        // both the queue and the history.
        return row(queue.getWindow().getDecorView(), number, R.id.tableInfo);
    }

    private static View historyRow(FragmentActivity queue, String number) {
        return row(queue.getWindow().getDecorView(), number, R.id.status);
    }
}
