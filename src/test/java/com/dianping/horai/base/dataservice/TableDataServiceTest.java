package com.dianping.horai.base.dataservice;

import com.dianping.horai.base.model.TableTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Table types: an edited type is saved into the shop config and read back from it, and taking a
 * number by party size offers the open types whose people range holds the party, smallest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TableDataServiceTest {

    @Test
    public void anEditedTableTypeIsKeptAndPartiesMatchTheOpenTypesThatSeatThem() {
        TableDataService tables = TableDataService.getInstance();
        tables.updateTableList(new ArrayList<>(Arrays.asList(
                new TableTypeInfo(1, 2, "小桌", "A", 1, 1),
                new TableTypeInfo(3, 4, "中桌", "B", 2, 1),
                new TableTypeInfo(5, 8, "大桌", "C", 3, 1),
                new TableTypeInfo(9, 12, "特大桌", "D", 4, 0))));

        // As the table-type screen saves an edit: 中桌 now seats 3 to 6.
        tables.updateTable(new TableTypeInfo(3, 6, "中桌", "B", 2, 1));
        tables.clear();
        List<TableTypeInfo> reloaded = tables.getTableList();
        assertEquals(4, reloaded.size());
        assertEquals(6, tables.getTableByType(2).maxPeople);

        List<TableTypeInfo> forFive = tables.getMatchTableList(5);
        assertEquals(2, forFive.size());
        assertEquals(2, forFive.get(0).type);
        assertEquals(3, forFive.get(1).type);
        assertEquals(1, tables.getMatchTableList(2).get(0).type);
        assertTrue(tables.getMatchTableList(10).isEmpty());
    }
}
