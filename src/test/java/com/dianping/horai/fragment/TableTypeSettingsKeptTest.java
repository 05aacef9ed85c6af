package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.model.TimePeriodInfo;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.view.TitleArrowCellView;
import com.dianping.horai.view.TitleRightEditCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.SettingsScreens.await;
import static com.dianping.horai.SettingsScreens.open;
import static com.dianping.horai.SettingsScreens.restart;
import static com.dianping.horai.SettingsScreens.save;
import static com.dianping.horai.SettingsScreens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Table types as the table type pages save them: a common type renamed, and a time-period type added for one of the
 * shop's period templates; after a restart the queue has them from the server, the period among its time periods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class TableTypeSettingsKeptTest {

    /** Fills the table type page as the user does. */
    private static void fill(TableTypeAddFragment page, String name, int min, int max, String flag) {
        ((TitleRightEditCellView) page.getView().findViewById(R.id.nameEditTextView)).setValue(name);
        ((EditText) page.getView().findViewById(R.id.minEditText)).setText(String.valueOf(min));
        ((EditText) page.getView().findViewById(R.id.maxEditText)).setText(String.valueOf(max));
        ((TitleArrowCellView) page.getView().findViewById(R.id.tagFlagView)).setValue(flag);
    }

    @Test
    public void aRenamedTableTypeIsKept() throws Exception {
        String account = "tables-common";
        StartApp.walk(account);
        // The new shop's queue is empty (tickets other tests took in this process stay in the queue's memory).
        QueueDataService.getInstance().clear();
        Bundle small = new Bundle();
        small.putInt("type", 1);
        TableTypeAddFragment page = open(TableTypeAddFragment.class, small);
        fill(page, "双人桌", 1, 2, "A");
        save(page);
        await(() -> server().oQWShopInfoDetail.tableTypeList != null);

        restart(account);
        assertEquals("双人桌", TableDataService.getInstance().getTableByType(1).tableName);
    }

    @Test
    public void aTimePeriodTableTypeIsKeptWithItsTemplate() throws Exception {
        String account = "tables-period";
        StartApp.walk(account);
        QueueDataService.getInstance().clear();
        int lunch = ShopSettingsAnswers.addPeriodTemplate(QueueServerStore.idOf(account), "全天市", "00:00", "23:59");
        // The period page lists the shop's templates.
        TablePeriodFragment periods = open(TablePeriodFragment.class);
        await(() -> ((RecyclerView) periods.getView().findViewById(R.id.periodListView)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) periods.getView().findViewById(R.id.periodListView)).getAdapter().getItemCount());

        // A new type with the template chosen there.
        Bundle chosen = new Bundle();
        chosen.putInt("templateId", lunch);
        chosen.putString("templateName", "全天市");
        TableTypeAddFragment page = open(TableTypeAddFragment.class, chosen);
        fill(page, "市别小桌", 1, 2, "A");
        save(page);
        await(() -> TableDataService.getInstance().getTableByType(20) != null);

        restart(account);
        await(() -> TableDataService.getInstance().getTableByType(20) != null);
        TableTypeInfo type = TableDataService.getInstance().getTableByType(20);
        assertNotNull(type);
        assertEquals("市别小桌", type.tableName);
        assertEquals("全天市", type.periodName);
        TimePeriodInfo period = TableDataService.getInstance().getTimePeriodInfo(lunch);
        assertNotNull(period);
        assertEquals("00:00", period.getTimeBegin());
    }

    @Test
    public void aLetterTypeBesideANoPrefixTypeOfThePeriodIsSaved() throws Exception {
        String account = "tables-period-noprefix";
        StartApp.walk(account);
        QueueDataService.getInstance().clear();
        int allDay = ShopSettingsAnswers.addPeriodTemplate(QueueServerStore.idOf(account), "全天市", "00:00", "23:59");
        Bundle chosen = new Bundle();
        chosen.putInt("templateId", allDay);
        chosen.putString("templateName", "全天市");
        TableTypeAddFragment first = open(TableTypeAddFragment.class, chosen);
        fill(first, "无号桌", 1, 2, "无");
        save(first);
        await(() -> TableDataService.getInstance().getTableByType(20) != null);
        restart(account);
        await(() -> TableDataService.getInstance().getCustomizeTableList().size() == 1);

        // The prefix field stays hidden and empty for a letter: that is no clash with the type without prefix.
        TableTypeAddFragment second = open(TableTypeAddFragment.class, chosen);
        fill(second, "字母桌", 3, 4, "A");
        save(second);
        await(() -> TableDataService.getInstance().getCustomizeTableList().size() == 2);
        assertEquals(2, TableDataService.getInstance().getCustomizeTableList().size());
    }
}
