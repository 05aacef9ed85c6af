package com.dianping.horai.voice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.CustomAudioActivity;
import com.dianping.horai.activity.mobile.CallVoiceActivity;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone's calling-voice screens: the voice choice and the call settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class VoiceSettingScreensTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void theVoiceChoiceShowsTheBuiltInVoicesWithTheOneInUse() throws Exception {
        Activity queue = StartApp.walk("voice-choice");
        CommonUtilsKt.startActivity(queue, "customaudio");
        Activity voices = Steps.next(queue);

        assertEquals(CustomAudioActivity.class, voices.getClass());
        List<String> texts = Steps.texts(voices.getWindow().getDecorView());
        // A new shop calls in Mandarin; the other two voices can be chosen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("普通话", "粤语", "四川话")));
        assertEquals(texts.toString(), texts.indexOf("普通话") + 1, texts.indexOf("使用中"));
        assertEquals(texts.toString(), texts.indexOf("粤语") + 1, texts.indexOf("使用"));
        RecyclerView custom = (RecyclerView) Steps.find(voices.getWindow().getDecorView(), R.id.customAudioListView);
        assertTrue(custom.getHeight() > 0);
        assertTrue(texts.toString(), texts.contains("+ 新建自定义语音包"));
    }

    @Test
    public void callingTwiceInTheCallSettingsAnnouncesANumberTwice() throws Exception {
        List<DataSource> handed = Steps.recordPlayedMedia(200);
        Activity queue = StartApp.walk("voice-call-mode");
        CommonUtilsKt.startActivity(queue, "calltimemode");
        Activity settings = Steps.next(queue);
        assertEquals(CallVoiceActivity.class, settings.getClass());

        View twice = Steps.find(settings.getWindow().getDecorView(), R.id.secondMode);
        twice.performClick();
        Steps.idle();
        assertEquals(2, ShopConfigManager.getInstance().getConfigDetail().callNumberTimes);

        QueueInfo guest = QueueServiceManager.getInstance()
                .createQueue(TableDataService.getInstance().getAvailableTableList().get(0), 2, null, null);
        QueueServiceManager.getInstance().callQueue(guest);
        Steps.until("the call ends", () -> handed.size() > 0 && !QueueVoicePlayerManager.getInstance().isCalling());

        List<String> expected = new ArrayList<>(Steps.callClips(guest));
        expected.addAll(Steps.callClips(guest));
        assertEquals(expected, Steps.clipNames(handed));

        // Back to calling once.
        Steps.find(settings.getWindow().getDecorView(), R.id.onceMode).performClick();
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().callNumberTimes);
    }

}
