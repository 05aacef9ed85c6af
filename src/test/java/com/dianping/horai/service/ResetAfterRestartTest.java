package com.dianping.horai.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * A shop's automatic reset times hold after the app starts again (a new process): at the first time a number still
 * waits, so the queue screen says the reset failed; at the second the numbering starts over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ResetAfterRestartTest {

    private static final String TIP = "当前仍有排队号，自动归零失败，请手动归零。";

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper's clock run on by a minute at a time (the sync's beats come), until done (15 min at most). */
    private static boolean minutesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            Thread.sleep(300); // the workers answer the beats
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    @Test
    public void resetTimesComeAfterARestart() throws Exception {
        String account = "reset-after-restart";
        StartApp.walk(account);
        TableTypeInfo small = new TableTypeInfo(1, 2, "小桌", "A", 1, 1);
        QueueInfo waiting = QueueServiceManager.getInstance().createQueue(small, 2, null, null);
        assertEquals(1, waiting.num);

        // The shop's owner sets two reset times (in five and ten minutes) from the back office.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = CommonUtilsKt.currentTimeMillis();
        String first = hhmm.format(new Date(now + 5 * 60_000));
        String second = hhmm.format(new Date(now + 10 * 60_000));
        assumeTrue("the two times fall on one day", first.compareTo(second) < 0);
        MApiResponse saved = HoraiServiceManager.INSTANCE.mapiService().execSync(BasicMApiRequest.mapiPost(
                "http://api.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, "operatetype", "1100",
                "queueresetconfig", "{\"autoReset\":true,\"resetTimes\":[\"" + first + "\",\"" + second + "\"]}"));
        assertEquals(2000, ((DPObject) saved.result()).decodeToObject(OQWResponse.DECODER).statusCode);

        // The app loads the shop's config; later it ends (its process with it) and starts again.
        SettingsScreens.restart(account);
        AppLifeManager.getInstance().shutdownService();
        Activity queue = StartApp.walk(account);
        assertTrue(minutesUntil(() -> shows(queue.findViewById(R.id.topBarView), TIP)));
        assertEquals(1, QueueDataService.getInstance().getAllAvailableList().size());

        QueueServiceManager.getInstance().repastQueue(QueueDataService.getInstance().queryQueueInfo(waiting.orderViewId));
        assertTrue(minutesUntil(() -> QueueDataService.getInstance().getAllAvailableList().isEmpty()));
        assertEquals(1, QueueServiceManager.getInstance().createQueue(small, 2, null, null).num);
    }
}
