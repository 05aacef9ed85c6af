/*
 * Two tests share the ShopConfigManager singleton. Each saves a server-style shop info answer,
 * drops the in-memory copy with clearShopConfig and reloads it with loadShopConfig, so every later
 * assertion reads reloaded values. The first test then creates two tickets through
 * QueueServiceManager to see the start number and skip digit applied. The second copies the
 * reloaded config detail through a Parcel to see that nested settings come through. Both reset the
 * config and the shop id in finally so later tests in the same process do not see this shop.
 */
package com.dianping.horai.base.manager.config;

import android.os.Parcel;

import com.dianping.horai.base.mapimodel.OQWShopConfigDetail;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoDetail;
import com.dianping.horai.base.mapimodel.QueueTakeDistanceConfig;
import com.dianping.horai.base.mapimodel.TableSelect;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The number format set on the settings screen (start number 13, skip digit 4) is saved in the shop
 * config, survives a restart, and the queue numbers the next tickets with it: 13, then 15.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopConfigManagerTest {

    @Test
    public void aSavedStartNumberAndSkippedDigitNumberTheNextTicketsAfterARestart() {
        ShopConfigManager config = ShopConfigManager.getInstance();
        try {
            // The shop config as the server's getshopinfoall answer stores it at login.
            OQWShopInfoAllResponse answer = new OQWShopInfoAllResponse();
            answer.statusCode = 2000;
            answer.oQWShopInfoDetail = new OQWShopInfoDetail();
            answer.oQWShopInfoDetail.shopId = 6601;
            answer.oQWShopInfoDetail.name = "一号店";
            answer.oQWShopConfigDetail = new OQWShopConfigDetail();
            config.saveShopConfig(answer);

            // As TableNumSettingFragment does once updateshopconfig succeeded.
            config.getConfigDetail().queueStartNum = 13;
            config.getConfigDetail().queueSkipNum = 4;
            config.resaveShopConfig();

            // A restart: the in-memory config is dropped and loaded from what was saved.
            config.clearShopConfig();
            assertTrue(config.loadShopConfig());

            // With start 13 and skip digit 4, the first ticket is 13. The next candidate, 14,
            // contains a 4 and is passed over, which gives 15.
            TableTypeInfo terrace = new TableTypeInfo(2, 6, "露台", "R", 51, 1);
            QueueServiceManager service = QueueServiceManager.getInstance();
            assertEquals(13, service.createQueue(terrace, 2, null, null).num);
            assertEquals(15, service.createQueue(terrace, 2, null, null).num);
        } finally {
            // Runs even when an assertion fails, so this shop's config and id 6601 do not leak
            // into tests that run after this one.
            config.clearShopConfig();
            config.setShopId(0, "ShopConfigManagerTest");
        }
    }

    @Test
    public void tableSelectionReserveLimitAndDistanceSettingsSurviveAParcel() {
        ShopConfigManager config = ShopConfigManager.getInstance();
        try {
            OQWShopInfoAllResponse answer = new OQWShopInfoAllResponse();
            answer.statusCode = 2000;
            answer.oQWShopInfoDetail = new OQWShopInfoDetail();
            answer.oQWShopInfoDetail.shopId = 6602;
            answer.oQWShopConfigDetail = new OQWShopConfigDetail();
            // Each value set here is read back after the parcel round trip: a boolean, a nested
            // TableSelect, an int and a nested distance config.
            answer.oQWShopConfigDetail.tableSelectGray = true;
            answer.oQWShopConfigDetail.tableSelect = new TableSelect();
            answer.oQWShopConfigDetail.tableSelect.open = true;
            answer.oQWShopConfigDetail.reserveLimit = 30;
            answer.oQWShopConfigDetail.queueDistance = new QueueTakeDistanceConfig();
            answer.oQWShopConfigDetail.queueDistance.onlineDistance = 500;
            config.saveShopConfig(answer);
            config.clearShopConfig();
            assertTrue(config.loadShopConfig());

            // The detail is written, then the parcel is rewound to position 0 so CREATOR reads
            // from the start of the written data. The parcel is recycled only after the copy is
            // built.
            Parcel parcel = Parcel.obtain();
            config.getConfigDetail().writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            OQWShopConfigDetail passed = OQWShopConfigDetail.CREATOR.createFromParcel(parcel);
            parcel.recycle();

            assertTrue(passed.tableSelectGray);
            assertTrue(passed.tableSelect.open);
            assertEquals(30, passed.reserveLimit);
            assertEquals(500, passed.queueDistance.onlineDistance);
        } finally {
            config.clearShopConfig();
            config.setShopId(0, "ShopConfigManagerTest");
        }
    }
}
