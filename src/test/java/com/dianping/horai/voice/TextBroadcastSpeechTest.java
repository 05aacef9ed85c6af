package com.dianping.horai.voice;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.BroadcastListFragment;
import com.dianping.horai.localservice.QueueServiceManager;
import com.meituan.ai.speech.embedtts.TTSManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text broadcasts are spoken by the speech engine: a preview, the loop of saved ones, and a call breaking in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class TextBroadcastSpeechTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    /** The speech service the engine speaks through (the engine lives as long as the process, across tests). */
    private static ShadowTextToSpeech speech() {
        try {
            Object engine = field(field(TTSManager.getInstance(), "embedTTS"), "engine");
            TextToSpeech tts = engine == null ? null : (TextToSpeech) field(engine, "tts");
            return tts == null ? null : shadowOf(tts);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The texts spoken after the first {@code before}. */
    private static List<String> spokenAfter(int before) {
        List<String> all = speech().getSpokenTextList();
        return all.subList(Math.min(before, all.size()), all.size());
    }

    /**
     * From the start to the broadcast list, which starts the speech engine; the text broadcasts given are those the
     * shop saved (the edit screen stores one so once the shop's setting is saved).
     */
    private static Activity broadcastList(String account, BroadcastInfo... saved) throws Exception {
        Activity queue = StartApp.walk(account);
        Steps.shopLoaded();
        for (BroadcastInfo info : saved) {
            CommonUtilsKt.broadcastInfoDao().insertOrReplace(info);
        }
        queue.findViewById(R.id.broadcastHotspot).performClick();
        Activity list = Steps.next(queue);
        Steps.until("the speech engine is ready", () -> speech() != null);
        return list;
    }

    private static BroadcastInfo text(int id, String title, String content) {
        return new BroadcastInfo(null, id, 1, title, content, 0, 0, 1, "", true, "", 1, 0);
    }

    @Test
    public void aNewTextBroadcastIsPreviewedBySpeech() throws Exception {
        Activity list = broadcastList("voice-preview");
        Steps.find(list.getWindow().getDecorView(), R.id.addNewVoice).performClick();
        Steps.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.addTextBtn).performClick();
        Activity edit = Steps.next(list);
        ((TextView) edit.findViewById(R.id.titleInput)).setText("欢迎");
        ((TextView) edit.findViewById(R.id.contentInput)).setText("欢迎光临，请取号排队");

        int before = speech().getSpokenTextList().size();
        edit.findViewById(R.id.playBtn).performClick();
        assertEquals("play", edit.findViewById(R.id.playBtn).getTag());
        Steps.until("the text is spoken", () -> !spokenAfter(before).isEmpty());
        // When the speech ends the preview button is back at rest.
        Steps.until("the preview ends", () -> "stopMedia".equals(edit.findViewById(R.id.playBtn).getTag()));
        assertEquals(Collections.singletonList("欢迎光临，请取号排队"), spokenAfter(before));
        assertEquals("欢迎光临，请取号排队", speech().getLastSpokenText());
    }

    @Test
    public void theLoopSpeaksTheSavedTextBroadcastsInTurn() throws Exception {
        Activity list = broadcastList("voice-loop", text(901, "欢迎", "欢迎光临"), text(902, "会员日", "今天会员日全场九折"));
        BroadcastListFragment fragment = (BroadcastListFragment) ((android.support.v4.app.FragmentActivity) list)
                .getSupportFragmentManager().findFragmentById(R.id.broadcastListFragment);

        int before = speech().getSpokenTextList().size();
        // The loop list's play button.
        fragment.getLoopListAdapter().getItemClickListener().onPlay();
        Steps.until("both are spoken", () -> spokenAfter(before).size() >= 2);
        assertEquals(Arrays.asList("欢迎光临", "今天会员日全场九折"), spokenAfter(before).subList(0, 2));

        // The same button again stops the loop.
        assertTrue(fragment.getLoopListAdapter().isPlaying());
        fragment.getLoopListAdapter().getItemClickListener().onPlay();
        Steps.idle();
        assertFalse(BroadcastPlayer.getInstance().isPlaying());
        assertFalse(BroadcastPlayer.getInstance().isLoopPlay());
    }

    @Test
    public void aCallStopsTheSpeechAndTheBroadcastResumesAfterIt() throws Exception {
        List<DataSource> handed = Steps.recordPlayedMedia(300);
        final AtomicBoolean sounding = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounding.set(true));
        BroadcastInfo welcome = text(903, "欢迎", "欢迎光临");
        broadcastList("voice-break-in", welcome);
        QueueInfo guest = QueueServiceManager.getInstance()
                .createQueue(TableDataService.getInstance().getAvailableTableList().get(0), 2, null, null);
        Steps.idle();

        int before = speech().getSpokenTextList().size();
        BroadcastPlayer.getInstance().playBroadCastLoop(Collections.singletonList(welcome), 1, 0, null);
        for (int i = 0; i < 100 && spokenAfter(before).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The speech service starts speaking (its start, but not yet its end, reaches the app).
        for (int i = 0; i < 50 && !sounding.get(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (int wait = 0; wait < 20 && !sounding.get(); wait++) {
                Thread.sleep(50);
            }
        }
        assertTrue(sounding.get());
        assertFalse(speech().isStopped());

        QueueServiceManager.getInstance().callQueue(guest);
        assertTrue("the speech is cut off", speech().isStopped());
        assertFalse(BroadcastPlayer.getInstance().isPlaying());

        Steps.until("the call ends", () -> !handed.isEmpty() && !QueueVoicePlayerManager.getInstance().isCalling());
        assertEquals(Steps.callClips(guest), Steps.clipNames(handed));
        Steps.until("the broadcast is spoken again", () -> spokenAfter(before).size() >= 2);
        assertEquals(Arrays.asList("欢迎光临", "欢迎光临"), spokenAfter(before).subList(0, 2));
        BroadcastPlayer.getInstance().stopAll();
        Steps.idle();
    }
}
