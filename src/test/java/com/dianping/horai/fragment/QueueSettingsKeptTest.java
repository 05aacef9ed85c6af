/*
 * Checks that each settings page's choice reaches the shop's server and comes back after a
 * restart. Each test signs in its own account with StartApp.walk and opens one settings fragment
 * with open. It then acts on the fragment's views as a user would and uses await to poll the
 * server's record until the change is there. Only after that does it call restart with the same
 * account and read the values back through ShopConfigManager. Restarting before the server holds
 * the value would only reload the old config.
 */
package com.dianping.horai.fragment;

import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.view.AddRemarkDialog;
import com.dianping.horai.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.dianping.horai.SettingsScreens.await;
import static com.dianping.horai.SettingsScreens.idle;
import static com.dianping.horai.SettingsScreens.open;
import static com.dianping.horai.SettingsScreens.pick;
import static com.dianping.horai.SettingsScreens.restart;
import static com.dianping.horai.SettingsScreens.save;
import static com.dianping.horai.SettingsScreens.server;
import static com.dianping.horai.SettingsScreens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings pages of "排位等号" save to the shop's server: after a restart (the app's own copy of the shop config
 * dropped) the shop config the queue screen loads holds what the user chose.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class QueueSettingsKeptTest {

    /**
     * A start number of 13 and a skip setting of 4 are saved, then two tickets are taken from the
     * reloaded config: they get 13 and then 15, so 14 is never issued.
     */
    @Test
    public void theNumberFormatIsKeptAndNumbersTheNextTickets() throws Exception {
        String account = "kept-number-format";
        StartApp.walk(account);
        TableNumSettingFragment page = open(TableNumSettingFragment.class);
        ((EditText) page.getView().findViewById(R.id.numEditText)).setText("13");
        // The skip row opens a choice; pick(4) selects the value that comes back later as
        // queueSkipNum 4.
        page.getView().findViewById(R.id.skipNumLayout).performClick();
        pick(4);
        save(page);
        // save only sends the request; waiting for the server's copy to read 13 keeps restart from
        // reloading the config before the change lands.
        await(() -> server().oQWShopConfigDetail.queueStartNum == 13);

        // The app's copy of the shop config is dropped here, so the checks below can only pass on
        // what the server kept.
        restart(account);
        assertEquals(13, ShopConfigManager.getInstance().getConfigDetail().queueStartNum);
        assertEquals(4, ShopConfigManager.getInstance().getConfigDetail().queueSkipNum);
        TableTypeInfo small = new TableTypeInfo(1, 2, "小桌", "A", 1, 1);
        try {
            // The first ticket takes the kept start number; the next one shows the skip rule at
            // work.
            assertEquals(13, QueueServiceManager.getInstance().createQueue(small, 2, null, null).num);
            assertEquals(15, QueueServiceManager.getInstance().createQueue(small, 2, null, null).num);
        } finally {
            // Tickets stay in the queue's memory for the rest of the process, so they are cleared
            // even when an assertion fails, and later tests count from a fresh queue.
            QueueDataService.getInstance().clear();
        }
    }

    @Test
    public void theQuickTakeNumberLayoutIsKept() throws Exception {
        String account = "kept-take-number-layout";
        StartApp.walk(account);
        CallNumModeFragment page = open(CallNumModeFragment.class);
        page.getView().findViewById(R.id.callnumQuickMode).performClick();
        // One click on the quick mode option is enough for the server's takeNoPattern to become 1;
        // the test never calls save.
        await(() -> server().oQWShopInfoDetail.takeNoPattern == 1);

        restart(account);
        assertEquals(1, ShopConfigManager.getInstance().getInfoDetail().takeNoPattern);
    }

    /** Signs the shop in and opens the add dialog on the preset remarks page. */
    private static AddRemarkDialog openAddRemark(String account) throws Exception {
        StartApp.walk(account);
        RemarkListFragment page = open(RemarkListFragment.class);
        AddRemarkDialog add = new AddRemarkDialog();
        add.show(page.getChildFragmentManager(), "addRemarkDialog");
        // show only queues the fragment transaction; running it now creates the dialog, so callers
        // can use getDialog right away.
        page.getChildFragmentManager().executePendingTransactions();
        // Runs the work still posted to the main thread, so the dialog's views exist before
        // callers look them up.
        idle();
        return add;
    }

    @Test
    public void anAddedRemarkIsOfferedAfterARestart() throws Exception {
        String account = "kept-remarks";
        AddRemarkDialog add = openAddRemark(account);
        ((EditText) add.getDialog().findViewById(R.id.orderRemarkEt)).setText("靠窗");
        add.getDialog().findViewById(R.id.confirmBtn).performClick();
        // Waiting until the server holds exactly one remark means the confirm button alone sends
        // it.
        await(() -> server().oQWShopConfigDetail.orderRemarks.length == 1);

        restart(account);
        // After the restart the remark list is exactly the one typed remark, with nothing else
        // added.
        assertEquals(Arrays.asList("靠窗"), ShopConfigManager.getInstance().getRemarkList());
    }

    /**
     * No save is involved: the 23 typed characters are cut to the first 20 in the field itself,
     * ending at "安".
     */
    @Test
    public void aRemarkTypedPastTwentyCharactersIsCutToTwenty() throws Exception {
        AddRemarkDialog add = openAddRemark("kept-long-remark");
        EditText field = (EditText) add.getDialog().findViewById(R.id.orderRemarkEt);
        field.setText("靠窗的四人桌请帮忙留到晚上七点半以后再安排谢谢");

        assertEquals("靠窗的四人桌请帮忙留到晚上七点半以后再安", field.getText().toString());
    }

    @Test
    public void automaticResetTimesAreKept() throws Exception {
        String account = "kept-auto-reset";
        StartApp.walk(account);
        MakeZeroFragment page = open(MakeZeroFragment.class);
        // One click turns automatic reset on, and save sends the page's state.
        page.getView().findViewById(R.id.switchButton).performClick();
        save(page);
        await(() -> server().oQWShopConfigDetail.queueAutoResetConfig.autoReset);

        restart(account);
        assertTrue(ShopConfigManager.getInstance().getOrderAutoResetConfig().autoReset);
        // The only reset time kept is "00:00", although the test never chose one.
        assertArrayEquals(new String[]{"00:00"}, ShopConfigManager.getInstance().getOrderAutoResetConfig().resetTimes);
    }

    @Test
    public void skipAndDelayRulesAreKept() throws Exception {
        String account = "kept-skip-delay";
        StartApp.walk(account);
        // The new shop's queue is empty (tickets other tests took in this process stay in the queue's memory).
        QueueDataService.getInstance().clear();
        SkipDelaySettingFragment page = open(SkipDelaySettingFragment.class);
        tap(page.getView().findViewById(R.id.openDelayView), true);
        page.getView().findViewById(R.id.canDelayView).performClick();
        pick(3);
        // The test has no save call: picking 3 on the limit row is enough for the server to hold
        // canDelayLimit 3.
        await(() -> server().oQWShopConfigDetail.canDelayLimit == 3);

        restart(account);
        // skipCallNum comes back as 1 together with the chosen delay limit.
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().skipCallNum);
        assertEquals(3, ShopConfigManager.getInstance().getConfigDetail().canDelayLimit);
    }

    @Test
    public void hidingTheWaitTimeIsKept() throws Exception {
        String account = "kept-wait-time";
        StartApp.walk(account);
        WaitTimeFragment page = open(WaitTimeFragment.class);
        ((SwitchView) page.getView().findViewById(R.id.switchButton)).setOpened(false);
        // Rather than save, postStatus is called to send the switch state set just above.
        page.postStatus();
        // displayWaitingTime 0 is the hidden state this test checks, on the server and after the
        // restart.
        await(() -> server().oQWShopConfigDetail.displayWaitingTimeDetail.displayWaitingTime == 0);

        restart(account);
        assertEquals(0, ShopConfigManager.getInstance().getConfigDetail().displayWaitingTimeDetail.displayWaitingTime);
    }

    @Test
    public void thePromptTextIsKept() throws Exception {
        String account = "kept-prompt";
        StartApp.walk(account);
        CustomPromptFragment page = open(CustomPromptFragment.class);
        ((SwitchView) page.getView().findViewById(R.id.switchButton)).setOpened(true);
        ((EditText) page.getView().findViewById(R.id.promptInput)).setText("过号请重新取号");
        save(page);
        // Only the flag is polled, but the text must come back too: both tipsOpen and tipsContent
        // are checked after the restart.
        await(() -> server().oQWShopInfoDetail.tipsOpen == 1);

        restart(account);
        assertEquals(1, ShopConfigManager.getInstance().getInfoDetail().tipsOpen);
        assertEquals("过号请重新取号", ShopConfigManager.getInstance().getInfoDetail().tipsContent);
    }
}
