/*
 * Checks how SearchBoxFragment splits input into a queue-number search and a phone search. Two
 * tickets with different phones are taken in one table type. The fragment is then hosted in a bare
 * FragmentActivity, and each search is run through its own views. search returns the orderViewId
 * of each result, so the assertions compare ticket identities.
 */
package com.dianping.horai.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search screen reads fewer than 4 characters as a queue number and longer input as (part of) a phone. */
@RunWith(RobolectricTestRunner.class)
public class SearchBoxFragmentTest {

    private static List<String> search(FragmentActivity activity, SearchBoxFragment screen, String input) {
        // Clearing first stops each search from running on what the previous one left in the
        // field.
        activity.findViewById(R.id.clear).performClick();
        ((EditText) activity.findViewById(R.id.searchPhoneNum)).setText(input);
        activity.findViewById(R.id.searchOperBtn).performClick();
        // Runs the posted search work, so resultQueueInfoList is filled before it is read.
        ShadowLooper.idleMainLooper();
        List<String> ids = new ArrayList<>();
        for (QueueInfo info : screen.resultQueueInfoList) {
            ids.add(info.orderViewId);
        }
        return ids;
    }

    @Test
    public void shortInputFindsTheNumberLongInputFindsThePhone() {
        TableTypeInfo bar = new TableTypeInfo();
        bar.type = 11;
        bar.flag = "S";
        bar.tableName = "吧台";
        QueueInfo first = QueueServiceManager.getInstance().createQueue(bar, 1, "13912345678", null);
        QueueInfo second = QueueServiceManager.getInstance().createQueue(bar, 2, "13800001111", null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchBoxFragment screen = new SearchBoxFragment();
        // commitNow attaches the fragment right away, so its views can be found through the
        // activity.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        // The formatted number is shorter than 4 characters, so it matches the second ticket's
        // number and leaves out the first ticket.
        List<String> byNumber = search(activity, screen, CommonUtilsKt.numberFormat(second.num));
        assertTrue(byNumber.contains(second.orderViewId));
        assertFalse(byNumber.contains(first.orderViewId));

        // "2345" has 4 characters, so it is read as part of a phone: it appears in 13912345678 but
        // not in 13800001111, giving only the first ticket.
        assertEquals(java.util.Collections.singletonList(first.orderViewId), search(activity, screen, "2345"));
        assertTrue(search(activity, screen, "99887766").isEmpty());
    }
}
