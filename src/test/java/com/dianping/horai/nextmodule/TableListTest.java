/*
 * Checks that the seating dialog's table adapter reports the table of whichever row a holder
 * currently shows, not the row it was first bound to.
 */
package com.dianping.horai.nextmodule;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dianping.horai.base.mapimodel.OQWShopTableInfo;
import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.base.view.recycleview.BaseViewHolder;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.nextmodule.connect.adapter.TableInfoItem;
import com.dianping.horai.nextmodule.connect.adapter.TableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The table list of the seating dialog: a tap on a row reports that row's table. */
@RunWith(RobolectricTestRunner.class)
public class TableListTest {

    /**
     * Builds a row whose click listener writes "id/selected" into the single shared slot, so the
     * test can read the last tap.
     */
    static TableInfoItem row(int itemId, String tableId, String name, String[] tapped) {
        OQWShopTableInfo table = new OQWShopTableInfo();
        table.tableId = tableId;
        table.tableName = name;
        return new TableInfoItem(0, itemId, table).setItemClick((id, selected) -> tapped[0] = id + "/" + selected);
    }

    @Test
    public void aRowShownByARecycledHolderReportsItsOwnTable() {
        String[] tapped = new String[1];
        TableListAdapter adapter = new TableListAdapter(new ArrayList<BaseRecyclerItem>(Arrays.asList(
                row(1, "101", "A1", tapped), row(2, "102", "A2", tapped))));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));

        // The view type is asked for before a type-0 holder is created, in the same order a
        // RecyclerView uses.
        adapter.getItemViewType(0);
        BaseViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // the list scrolls: the holder that showed A1 now shows A2
        adapter.onBindViewHolder(holder, 1);
        UserTaps.tap(holder.itemView, "A2");

        // "2/102" holds the second row's values (itemId 2, tableId 102), not the first row's 1 and
        // 101.
        assertEquals("2/102", tapped[0]);
    }
}
