/*
 * Runs one scenario through shared singletons, with each step depending on the state the one
 * before left behind. It registers the printer layer, connects printer type "3", stores two
 * promotions in PromotionManager and reloads them with onStart. It then prints a seating slip
 * through doCallMealPrint and reads the text the printer wrote under the app's files directory.
 * The party's wait is callTime minus addTime, 25 minutes, which reaches the 20-minute threshold
 * but not the 40-minute one. Finally it deletes promotion 701, reloads, and expects 702 alone.
 */
package com.dianping.horai.base.manager;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Waiting-time promotions: saved as the create screen saves them, kept across a restart, and the one
 * whose wait threshold the seated party reached (the highest one not above its wait) is printed on the
 * seating slip; a deleted promotion is gone after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest {

    /**
     * Builds a promotion that is live now. The valid, auto-print and all-time flags are 1, and the
     * window runs from one day (86,400,000 ms) before the current time to one day after it.
     * condition holds the wait threshold in minutes, and the name repeats it, so 20 gives
     * "等位20分钟".
     */
    private static PromotionInfo promotion(int id, int minutes, String content) {
        PromotionInfo info = new PromotionInfo();
        info.promotionId = id;
        info.name = "等位" + minutes + "分钟";
        info.content = content;
        info.condition = minutes;
        info.autoPrint = 1;
        info.allTime = 1;
        info.type = 1;
        info.valid = 1;
        info.beginTime = System.currentTimeMillis() - 86_400_000L;
        info.endTime = System.currentTimeMillis() + 86_400_000L;
        return info;
    }

    @Test
    public void thePromotionWhoseWaitThresholdWasReachedIsPrintedWhenSeatingAndADeletedOneIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start's printer step (initHoraiApp) registers the app's printer layer.
        CommonUtilsKt.initHoraiApp(app);
        // A FragmentActivity set up through its lifecycle hosts the Fragment passed to
        // doCallMealPrint. commitNow attaches it at once, not on a later looper pass, so it is
        // attached before the print starts.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment screen = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(screen, "queue").commitNow();
        // The built-in printer type "3" is listed first, and the main looper is idled so whatever
        // that listing posts has run before connectPrinter picks the device. The connect callbacks
        // stay empty because the printed file is what the test checks.
        PrinterManager.hasConnectedPrinter("3");
        ShadowLooper.idleMainLooper();
        HoraiInitApp.getInstance().getPrinterService().connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
            public void onConnectSuccess(String type, String macAddr) { }
            public void onConnectFailed(String type, String macAddr) { }
            public void onDisConnectSuccess(String type, String macAddr) { }
            public void onDisConnectFailed(String type, String macAddr) { }
        });

        // As CouponCreateFragment does once the server accepted each promotion; then a restart reloads them.
        PromotionManager promotions = PromotionManager.getInstance();
        promotions.update(promotion(701, 20, "等位满20分钟赠饮品一份"));
        promotions.update(promotion(702, 40, "等位满40分钟赠甜品一份"));
        // onStart plays the restart, and the count of 2 is read only after that reload.
        promotions.onStart();
        assertEquals(2, promotions.getPromotionInfos().size());

        // A party that waited 25 minutes until it was called is seated.
        QueueInfo seated = new QueueInfo();
        seated.orderViewId = "seated-1";
        seated.flag = "A";
        seated.num = 12;
        // addTime is 30 minutes ago and callTime is 25 minutes after it. The slip must show
        // "已等位：25分钟", the add-to-call interval, not the 30 minutes up to now. At 25 the 20-minute
        // promotion qualifies and the 40-minute one does not.
        seated.addTime = System.currentTimeMillis() - 30 * 60_000L;
        seated.callTime = seated.addTime + 25 * 60_000L;
        // A one-element array lets the anonymous callback hand back its outcome. It stays null
        // until success or failure is reported.
        final String[] result = new String[1];
        BusinessUtilKt.doCallMealPrint(screen, seated, null, new IHoraiPrintCallback() {
            public void onPrePrint(long time) { }
            public void onPrintSuccess(long time) { result[0] = "printed " + time; }
            public void onPrintFail(long time, HoraiPrinterException e) { result[0] = "failed " + e.getMessage(); }
            public void onPrintFinished(long time) { }
            public void onPrintLog(long time, String log) { }
        });
        // Polls at most 100 times at 50 ms each, about 5 s, idling the main looper each round so
        // posted callbacks run. It stops early once the callback has set a result.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Reads the job as UTF-8 text from the output file under files/printer. A12 is the flag
        // followed by the number.
        String slip = new String(Files.readAllBytes(new File(app.getFilesDir(), "printer/sunmi.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(slip, slip.contains("A12"));
        assertTrue(slip, slip.contains("已等位：25分钟"));
        assertTrue(slip, slip.contains("等位满20分钟赠饮品一份"));
        assertFalse(slip, slip.contains("等位满40分钟赠甜品一份"));

        // As PromotionListFragment does with the listed item once the server deleted it; a restart no longer has it.
        for (PromotionInfo item : promotions.getPromotionInfos()) {
            if (item.promotionId == 701) {
                promotions.delete(item);
            }
        }
        // A second reload after the delete must yield one promotion, 702, so 701's removal has to
        // outlast the restart.
        promotions.onStart();
        List<PromotionInfo> left = promotions.getPromotionInfos();
        assertEquals(1, left.size());
        assertEquals(702, left.get(0).promotionId);
    }
}
