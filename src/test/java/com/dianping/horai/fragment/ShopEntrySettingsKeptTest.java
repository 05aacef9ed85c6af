package com.dianping.horai.fragment;

import com.dianping.horai.common.BusinessUtilKt;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.view.SwitchView;
import com.dianping.horai.view.TitleSwitchCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.SettingsScreens.await;
import static com.dianping.horai.SettingsScreens.open;
import static com.dianping.horai.SettingsScreens.restart;
import static com.dianping.horai.SettingsScreens.save;
import static com.dianping.horai.SettingsScreens.server;
import static com.dianping.horai.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How customers take numbers, as the settings pages set it: the per-user limit, queueing through the consumer apps
 * (applied for, approved by the platform, then switched on), scan-QR self-queueing and the QR code on tickets; each is
 * kept by the server across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class ShopEntrySettingsKeptTest {

    @Test
    public void thePerUserLimitIsKept() throws Exception {
        String account = "entry-user-limit";
        StartApp.walk(account);
        // What the limit page's save button sends (the page itself can't be laid out yet: its choice group has no titles).
        ArrayList<String> params = new ArrayList<>(Arrays.asList("operatetype", "1240", "userlimitstatus", "1"));
        boolean[] saved = {false};
        BusinessUtilKt.updateShopConfig(params, failure -> Unit.INSTANCE, () -> {
            saved[0] = true;
            return Unit.INSTANCE;
        });
        await(() -> saved[0]);

        restart(account);
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().userLimitStatus);
    }

    @Test
    public void consumerAppQueueingIsAppliedForApprovedAndSwitchedOn() throws Exception {
        String account = "entry-consumer-apps";
        StartApp.walk(account);
        DPEntranceFragment apply = open(DPEntranceFragment.class);
        apply.getView().findViewById(R.id.openButton).performClick();
        await(() -> server().oQWShopConfigDetail.dpOpenApply.applyStatus == 1);

        // The platform approves the application; the page then offers the switch.
        ShopSettingsAnswers.approveConsumerQueue(QueueServerStore.idOf(account));
        restart(account);
        // The shop's role rights, which the app's start loads (once a process: here, as a restart would).
        BusinessUtilKt.getShopAuthority();
        await(() -> AuthorityLeaveManager.getInstance().checkOperate("online_switch"));
        DPEntranceFragment page = open(DPEntranceFragment.class);
        ((SwitchView) page.getView().findViewById(R.id.switchButton)).setOpened(true);
        ((TitleSwitchCellView) page.getView().findViewById(R.id.supportOnlineView)).setOpened(true);
        save(page);
        await(() -> server().oQWShopInfoDetail.dpOpen == 1);

        restart(account);
        assertEquals(1, ShopConfigManager.getInstance().getInfoDetail().dpOpen);
        assertTrue(ShopConfigManager.getInstance().getOnlineGetQueueOrderConfig().supportOnlineGetOrder);
    }

    @Test
    public void turningScanQrQueueingOffIsKept() throws Exception {
        String account = "entry-scan-qr";
        StartApp.walk(account);
        WxappSwitchFragment page = open(WxappSwitchFragment.class);
        tap(page.getView().findViewById(R.id.switchButton), false);
        await(() -> server().oQWShopInfoDetail.open == 0);

        restart(account);
        assertEquals(0, ShopConfigManager.getInstance().getInfoDetail().open);
    }

    @Test
    public void leavingTheQrCodeOffTicketsIsKept() throws Exception {
        String account = "entry-ticket-qr";
        StartApp.walk(account);
        QrcodeSwitchFragment page = open(QrcodeSwitchFragment.class);
        tap(page.getView().findViewById(R.id.switchButton), false);
        await(() -> server().oQWShopConfigDetail.qrCodeSwitchDetail.isSwitchOpen == 0);

        restart(account);
        assertEquals(0, ShopConfigManager.getInstance().getQrCodeSwitchDetail().isSwitchOpen);
    }
}
