/*
 * Takes two numbers with different phones for the first table type available now, then opens the
 * search screen from the queue screen's search box. It checks what the result list shows for two
 * inputs. The first input is the second number's formatted num, and only that number must be
 * listed. After 取消, the digits 2345, found in the first phone only, must list only the first
 * number. rows reads each result row as [number][phone].
 */
package com.dianping.horai.screens;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The queue screen's search box: a short input finds the number, a longer one the phone, and the rows show. */
@RunWith(RobolectricTestRunner.class)
public class SearchBoxScreenTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void findsANumberAndAPhoneAndShowsTheRows() throws Exception {
        FragmentActivity queue = Screens.queueScreen("search");
        TableTypeInfo table = TableDataService.getInstance().getNowAvailableTableList().get(0);
        // The phones are picked so that 2345 occurs in 13912345678 and not in 13800001111, which
        // the second search relies on.
        QueueInfo first = QueueServiceManager.getInstance().createQueue(table, 2, "13912345678", null);
        QueueInfo second = QueueServiceManager.getInstance().createQueue(table, 3, "13800001111", null);
        Screens.idle();

        // The click starts the search screen, and Screens.follow builds it from the intent
        // recorded on the queue screen.
        queue.findViewById(R.id.searchBox).performClick();
        Screens.idle();
        FragmentActivity search = Screens.follow(queue);

        String secondNumber = second.flag + CommonUtilsKt.numberFormat(second.num);
        assertEquals("[" + secondNumber + "][13800001111]", rows(search, CommonUtilsKt.numberFormat(second.num)));

        // 取消 is tapped between the two searches, and the second input is typed into the same
        // search activity.
        Screens.tap(search.getWindow().getDecorView(), "取消");
        String firstNumber = first.flag + CommonUtilsKt.numberFormat(first.num);
        assertEquals("[" + firstNumber + "][13912345678]", rows(search, "2345"));
    }

    /** Types {@code input}, taps 搜索 and reads the rows shown: number and phone of each. */
    private static String rows(FragmentActivity search, String input) {
        ((EditText) search.findViewById(R.id.searchPhoneNum)).setText(input);
        // The text is set straight on the field. The tap on 搜索 runs the search and idles, so the
        // list is filled before it is read.
        Screens.tap(search.getWindow().getDecorView(), "搜索");
        RecyclerView list = search.findViewById(R.id.searchBoxRecyclerView);
        // Only children the RecyclerView has laid out are read, so an empty result fails here
        // instead of returning an empty string.
        assertTrue("no result rows on screen", list.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append('[').append(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.search_box_table_no)).getText())
                    .append("][").append(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.search_box_phone_no)).getText()).append(']');
        }
        return rows.toString();
    }
}
