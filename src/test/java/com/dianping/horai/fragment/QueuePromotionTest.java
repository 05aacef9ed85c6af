/*
 * Drives the promotion settings screens against the server in three scenarios. One promotion is
 * created, edited, printed on a seating slip and deleted; an eleventh is refused once ten exist;
 * and a coupon promotion's slip offers a code to scan. Each test signs in with its own account,
 * grants the promotion right, opens 排队优惠设置 and calls the fragments' own handlers rather than
 * tapping. serverPromotions reloads the shop's data and reads PromotionManager, so saves and
 * deletes are checked against what the server returns, not against the screen.
 */
package com.dianping.horai.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager;
import com.dianping.horai.base.mapimodel.OQWQueueShopAuthority;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.view.TitleRightEditCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.dianping.horai.UserScreens.connectBuiltInPrinter;
import static com.dianping.horai.UserScreens.find;
import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.tapSettingsRow;
import static com.dianping.horai.UserScreens.printed;
import static com.dianping.horai.UserScreens.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "排队优惠设置": a promotion is saved on the server, edited, printed on the seating slip and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class QueuePromotionTest {

    /** The shop owner's right to operate promotions (getshopauthority, answered by the settings part of the server). */
    static void mayOperatePromotions() {
        // A one-entry authority list: code promotion at the operate level. Each test sets it after
        // signing in and before opening the settings page.
        OQWQueueShopAuthority right = new OQWQueueShopAuthority();
        right.authorityCode = "promotion";
        right.authorityLeave = AuthorityLeaveManager.AUTHORITY_OPERATE;
        AuthorityLeaveManager.getInstance().setAuthorityList(new OQWQueueShopAuthority[]{right});
    }

    private static void pickToday(View dateCell) throws Exception {
        // The picker is submitted as it opens, without moving it, so the date is the picker's
        // initial one.
        dateCell.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.submitBtn).performClick();
        idle();
    }

    /** Fills the create page: title, content, today, any waiting time, auto-print on; the period page hands back "时间不限". */
    static void fillPromotion(CouponCreateFragment create, String title, String content) throws Exception {
        View page = create.getView();
        ((TitleRightEditCellView) page.findViewById(R.id.nameEditView)).setValue(title);
        ((EditText) page.findViewById(R.id.couponContentEditText)).setText(content);
        pickToday(page.findViewById(R.id.startTimeView));
        pickToday(page.findViewById(R.id.endTimeView));
        // The period page is skipped and its answer is handed straight to onFragmentResult, so
        // these keys must match the ones the create page reads.
        Bundle period = new Bundle();
        period.putBoolean("isChanged", true);
        period.putInt("allTime", 1);
        create.onFragmentResult(period);
        // The click toggles the switch, so it turns auto-print on only from an off start; filling
        // one page twice would turn it off again.
        page.findViewById(R.id.switchAutoPrinterView).findViewById(R.id.switchView).performClick();
    }

    /** As the queue screen does on resume: the shop's config and promotions from the server. */
    static List<PromotionInfo> serverPromotions() throws Exception {
        // A one-slot array lets the success lambda signal completion. The failure lambda leaves it
        // unset, so a failed load ends in the assert after at most 50 idle rounds.
        final boolean[] done = new boolean[1];
        BusinessUtilKt.getShopAllInfo(failed -> null, result -> {
            done[0] = true;
            return null;
        });
        for (int i = 0; i < 50 && !done[0]; i++) {
            idle();
        }
        assertTrue(done[0]);
        return PromotionManager.getInstance().getPromotionInfos();
    }

    @Test
    public void aPromotionIsSavedEditedPrintedOnTheSeatingSlipAndDeleted() throws Exception {
        FragmentActivity queue = (FragmentActivity) StartApp.walk("promo01");
        connectBuiltInPrinter();
        mayOperatePromotions();

        // Create (what the list's create button does).
        FragmentActivity settings = tapSettingsRow("营销宣传", "排队优惠设置");
        find(settings.getSupportFragmentManager(), PromotionListFragment.class).gotoCreate();
        idle();
        CouponCreateFragment create = find(settings.getSupportFragmentManager(), CouponCreateFragment.class);
        fillPromotion(create, "等位有礼", "赠饮料一杯");
        create.getView().findViewById(R.id.saveBtn).performClick();
        idle();
        assertTrue(snackbars(settings), snackbars(settings).contains("保存成功"));
        List<PromotionInfo> saved = serverPromotions();
        // Expecting one promotion after one save presumes the promo01 account holds none
        // beforehand.
        assertEquals(1, saved.size());
        assertEquals("等位有礼", saved.get(0).name);
        assertEquals("赠饮料一杯", saved.get(0).content);

        // Edit (the list's edit button): the same promotion, new content.
        PromotionListFragment list = find(settings.getSupportFragmentManager(), PromotionListFragment.class);
        // The first row is edited through the adapter's listener, as its edit button would do, so
        // the list must already hold the saved promotion.
        list.getAdapter().getListener().onEditClick(list.getData().get(0));
        idle();
        View page = find(settings.getSupportFragmentManager(), CouponCreateFragment.class).getView();
        ((EditText) page.findViewById(R.id.couponContentEditText)).setText("赠甜品一份");
        page.findViewById(R.id.saveBtn).performClick();
        idle();
        PromotionInfo edited = serverPromotions().get(0);
        // An unchanged promotionId shows that the edit updated the saved promotion instead of
        // adding another.
        assertEquals(saved.get(0).promotionId, edited.promotionId);
        assertEquals("赠甜品一份", edited.content);

        // Seat a party: the seating slip carries the promotion.
        TableTypeInfo table = new TableTypeInfo();
        table.type = 41;
        table.flag = "P";
        table.tableName = "包间";
        // A party with a phone number is queued for table type 41 and seated with repast. This
        // should print the slip on the printer connected at the start.
        QueueInfo party = QueueServiceManager.getInstance().createQueue(table, 2, "13900001111", null);
        find(queue.getSupportFragmentManager(), QueueFragment.class).repast(party);
        String slip = printed("赠甜品一份");
        assertTrue(slip, slip.contains("已享受优惠") && slip.contains("赠甜品一份"));

        // Delete (the list's delete button, confirmed): gone from the list and from the server.
        list = find(settings.getSupportFragmentManager(), PromotionListFragment.class);
        // Deleting asks for confirmation, and clicking the latest dialog's confirm button
        // completes it.
        list.getAdapter().getListener().onDeleteClick(list.getData().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        idle();
        assertTrue(snackbars(settings), snackbars(settings).contains("删除成功"));
        assertTrue(list.getData().isEmpty());
        assertTrue(serverPromotions().isEmpty());
    }

    @Test
    public void theShopsPromotionLimitStopsAnEleventh() throws Exception {
        StartApp.walk("promo02");
        mayOperatePromotions();
        FragmentActivity settings = tapSettingsRow("营销宣传", "排队优惠设置");
        PromotionListFragment list = find(settings.getSupportFragmentManager(), PromotionListFragment.class);
        // Creates ten promotions, 等位优惠1 to 等位优惠10, with contents from 满100减10 up to 满1000减100,
        // each through a fresh create page.
        for (int i = 1; i <= 10; i++) {
            list.gotoCreate();
            idle();
            CouponCreateFragment create = find(settings.getSupportFragmentManager(), CouponCreateFragment.class);
            fillPromotion(create, "等位优惠" + i, "满" + (i * 100) + "减" + (i * 10));
            create.getView().findViewById(R.id.saveBtn).performClick();
            idle();
        }
        assertEquals(10, serverPromotions().size());

        // With ten saved, the create handler shows the limit dialog and adds no create page. Ten
        // is the count this test fills, not a value read here.
        list.gotoCreate();
        idle();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("优惠活动数量已达上限，请删除后再添加", ((TextView) limit.findViewById(R.id.content)).getText().toString());
        assertEquals(null, find(settings.getSupportFragmentManager(), CouponCreateFragment.class));
    }

    @Test
    public void aCouponPromotionCarriesTheShopsCouponToTheSlip() throws Exception {
        FragmentActivity queue = (FragmentActivity) StartApp.walk("promo03");
        connectBuiltInPrinter();
        mayOperatePromotions();
        // One day in milliseconds. The coupon runs from a day ago to thirty days ahead, so it is
        // current whenever the test runs.
        long day = 86400000L;
        ShopContentStore.addShopCoupon("promo03", "代金券", "20", "100", System.currentTimeMillis() - day, System.currentTimeMillis() + 30 * day);

        FragmentActivity settings = tapSettingsRow("营销宣传", "排队优惠设置");
        find(settings.getSupportFragmentManager(), PromotionListFragment.class).gotoCreate();
        idle();
        CouponCreateFragment create = find(settings.getSupportFragmentManager(), CouponCreateFragment.class);
        fillPromotion(create, "等位送券", "");
        // The coupon tab, then its coupon picker lists the shop's coupons.
        ((TabLayout) create.getView().findViewById(R.id.couponTypeSwitchView)).getTabAt(1).select();
        create.getView().findViewById(R.id.couponSelectLayout).performClick();
        idle();
        CouponSelectFragment picker = find(settings.getSupportFragmentManager(), CouponSelectFragment.class);
        RecyclerView coupons = picker.getView().findViewById(R.id.couponListView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // coupon must be on screen after the idle above.
        View row = coupons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("代金券", ((TextView) row.findViewById(R.id.couponTitleView)).getText().toString());
        row.findViewById(R.id.selectBtnView).performClick();
        picker.getView().findViewById(R.id.saveBtn).performClick();
        idle();
        // The create page is looked up again after the picker saves, and its own save then stores
        // the promotion.
        create = find(settings.getSupportFragmentManager(), CouponCreateFragment.class);
        create.getView().findViewById(R.id.saveBtn).performClick();
        idle();
        assertTrue(snackbars(settings), snackbars(settings).contains("保存成功"));
        PromotionInfo saved = serverPromotions().get(0);
        // Choosing tab 1 is expected to save type 2, and the coupon detail must name the chosen
        // coupon.
        assertEquals(2, saved.type);
        assertTrue(saved.couponDetail, saved.couponDetail.contains("代金券"));

        // The slip offers the coupon by a code to scan.
        TableTypeInfo table = new TableTypeInfo();
        table.type = 41;
        table.flag = "P";
        table.tableName = "包间";
        QueueInfo party = QueueServiceManager.getInstance().createQueue(table, 2, "13900002222", null);
        find(queue.getSupportFragmentManager(), QueueFragment.class).repast(party);
        String slip = printed("扫码领取等位优惠");
        assertTrue(slip, slip.contains("扫码领取等位优惠"));
    }
}
