/*
 * Checks three voice-setting paths. The voice choice screen lists the built-in voices and switches
 * the shop's voice once the server accepts it. In the call settings, choosing to call twice makes
 * a real call send two full sets of clips to the media player. On a tablet the call settings show
 * as a fragment in the settings pane. The call test sets up media recording before anything else,
 * so every source the call hands the player is captured.
 */
package com.dianping.horai.voice;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.activity.CustomAudioActivity;
import com.dianping.horai.activity.mobile.CallVoiceActivity;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.CallModeFragment;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The calling-voice screens: the voice choice and the call settings (a phone's screens, a tablet's settings pane). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class VoiceSettingScreensTest {

    /**
     * Needed because the queue, player and database singletons carry over into the next test run
     * in this process.
     */
    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void theVoiceChoiceShowsTheBuiltInVoicesAndSwitchesToSichuanese() throws Exception {
        Activity queue = StartApp.walk("voice-choice");
        CommonUtilsKt.startActivity(queue, "customaudio");
        Activity voices = Steps.next(queue);

        assertEquals(CustomAudioActivity.class, voices.getClass());
        View screen = voices.getWindow().getDecorView();
        List<String> texts = Steps.texts(screen);
        // A new shop calls in Mandarin; the other two voices can be chosen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("普通话", "粤语", "四川话")));
        // Steps.texts keeps screen order, so the label right after a voice's name is that voice's
        // state: the in-use label follows the first voice, the plain use label the second. indexOf
        // finds only the first occurrence of each.
        assertEquals(texts.toString(), texts.indexOf("普通话") + 1, texts.indexOf("使用中"));
        assertEquals(texts.toString(), texts.indexOf("粤语") + 1, texts.indexOf("使用"));
        RecyclerView custom = (RecyclerView) Steps.find(screen, R.id.customAudioListView);
        // A height above zero shows the custom voice list was laid out, not merely present in the
        // tree.
        assertTrue(custom.getHeight() > 0);
        assertTrue(texts.toString(), texts.contains("+ 新建自定义语音包"));

        // The server takes the choice, then the screen and the player switch.
        Steps.find(screen, R.id.useCYTextView).performClick();
        Steps.until("the server answers", () -> UserScreens.snackbars(voices).contains("切换成功"));
        // The choice is stored in the shop config as package id -2.
        assertEquals(-2L, ShopConfigManager.getInstance().getCustomVoicePackageId());
        texts = Steps.texts(screen);
        // After the switch the in-use label follows the chosen voice and the first voice gets the
        // plain use label.
        assertEquals(texts.toString(), texts.indexOf("四川话") + 1, texts.indexOf("使用中"));
        assertEquals(texts.toString(), texts.indexOf("普通话") + 1, texts.indexOf("使用"));
    }

    @Test
    public void callingTwiceInTheCallSettingsAnnouncesANumberTwice() throws Exception {
        // Each handed source plays for 200 ms; Steps.until advances the main looper 50 ms a round,
        // so a call of 6 clips needs about 24 rounds.
        List<DataSource> handed = Steps.recordPlayedMedia(200);
        Activity queue = StartApp.walk("voice-call-mode");
        CommonUtilsKt.startActivity(queue, "calltimemode");
        Activity settings = Steps.next(queue);
        assertEquals(CallVoiceActivity.class, settings.getClass());
        List<String> texts = Steps.texts(settings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("单次叫号", "连续叫号两次", "连续叫号三次",
                "叫号速度", "正常", "快速", "超快速", "极速", "叫号前播放提示音")));
        // A new shop starts in single-call mode, so only the once icon shows.
        assertTrue(Steps.find(settings.getWindow().getDecorView(), R.id.onceModeIcon).isShown());
        assertFalse(Steps.find(settings.getWindow().getDecorView(), R.id.secondModeIcon).isShown());

        View twice = Steps.find(settings.getWindow().getDecorView(), R.id.secondMode);
        twice.performClick();
        Steps.idle();
        // The tap writes the repeat count straight into the shop config; the looper idle before it
        // lets the click's posted work run.
        assertEquals(2, ShopConfigManager.getInstance().getConfigDetail().callNumberTimes);

        QueueInfo guest = QueueServiceManager.getInstance()
                .createQueue(TableDataService.getInstance().getAvailableTableList().get(0), 2, null, null);
        QueueServiceManager.getInstance().callQueue(guest);
        // The handed.size() > 0 check keeps the wait from passing before the call has started,
        // while isCalling is still false.
        Steps.until("the call ends", () -> handed.size() > 0 && !QueueVoicePlayerManager.getInstance().isCalling());

        // Calling twice repeats the whole sequence of ding, sign, digits and end; for a number
        // formatted to three digits that is 6 clips per call, 12 in all.
        List<String> expected = new ArrayList<>(Steps.callClips(guest));
        expected.addAll(Steps.callClips(guest));
        assertEquals(expected, Steps.clipNames(handed));

        // Back to calling once.
        Steps.find(settings.getWindow().getDecorView(), R.id.onceMode).performClick();
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().callNumberTimes);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheCallSettingsShowInTheSettingsPane() throws Exception {
        StartApp.walk("voice-call-mode-tablet");
        // On the landscape tablet the call settings live in the settings activity, so the page is
        // found by its fragment class.
        FragmentActivity settings = UserScreens.tapSettingsRow("排位等号", "叫号模式");
        View page = UserScreens.find(settings.getSupportFragmentManager(), CallModeFragment.class).getView();
        assertTrue(page.isShown());
        List<String> texts = Steps.texts(page);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("单次叫号", "连续叫号三次", "极速")));
        assertTrue(Steps.find(page, R.id.onceModeIcon).isShown());
    }

}
