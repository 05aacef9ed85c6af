package com.dianping.horai.voice;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Calling a number from the queue list plays the ding, then a clip for each character of the number, from the app's assets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class CallNumberClipsTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void callingANumberPlaysTheDingThenItsCharacters() throws Exception {
        List<DataSource> handed = Steps.recordPlayedMedia(300);
        Activity queue = StartApp.walk("voice-call");
        QueueInfo info = QueueServiceManager.getInstance()
                .createQueue(TableDataService.getInstance().getAvailableTableList().get(0), 2, null, null);
        Steps.idle();

        // The list shows a number taken, but it skips a refresh that comes within its gap (0.1 s) of the last one (the
        // start's late answers, the promotions, refresh it too): then the number shows at the next sync beat (30 s).
        String number = info.flag + CommonUtilsKt.numberFormat(info.num);
        View[] row = {null};
        Steps.untilTimers("the queue list shows number " + number, 65, () -> (row[0] = row(queue, number)) != null);
        Steps.find(row[0], R.id.callNum).performClick();
        Steps.idle();
        // Numbers of this table type taken earlier and not yet called: the app asks to confirm.
        Dialog check = ShadowDialog.getLatestDialog();
        if (check != null && check.isShowing()) {
            Steps.tap(check.getWindow().getDecorView(), "确认");
        }

        List<String> expected = Steps.callClips(info);
        Steps.until("clips played: " + handed.size(), () -> handed.size() >= expected.size());
        Steps.until("the call ends", () -> !QueueVoicePlayerManager.getInstance().isCalling());
        assertEquals(expected, Steps.clipNames(handed));
        assertTrue(QueueDataService.getInstance().queryQueueInfo(info.orderViewId).callTime > 0);
    }

    /** The row of {@code number} in the queue screen's list laid out whole, a phone's width (the screen around it is laid out elsewhere). */
    private static View row(Activity queue, String number) {
        RecyclerView list = (RecyclerView) Steps.find(queue.getWindow().getDecorView(), R.id.queueList);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 100000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View num = Steps.find(list.getChildAt(i), R.id.num);
            if (num instanceof TextView && number.contentEquals(((TextView) num).getText())) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }
}
