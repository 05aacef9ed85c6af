/*
 * Each test stores broadcasts as a database row plus an empty audio file that Robolectric's media
 * player is told lasts 1000 ms. It resets the shared BroadcastPlayer and starts the app's
 * managers, then drives playback by advancing the main looper's clock. The first test loops over
 * the looping rows only and checks the titles in turn and that stopAll ends the loop. The second
 * plays one clip to its end and checks that a pause and resume afterwards does not start it again.
 * Both shut the managers down in finally.
 */
package com.dianping.horai.base.sound.broadcastplayer;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The broadcasts marked for the loop are played one after the other from the stored audio files; stop ends the loop. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPlayerTest {

    private static void store(long id, String title, String file, boolean looping) throws Exception {
        // OfflineResourceManger derives the local path from the file name, and an empty file is
        // created there. addMediaInfo registers that path with a 1000 ms duration and zero
        // preparation delay, so a clip ends after about a second of looper time.
        String path = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(file);
        new File(path).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Only the id, title, file name and looping flag vary between the rows these tests store.
        CommonUtilsKt.broadcastInfoDao().insert(new BroadcastInfo(id, (int) id, 0, title, "", 1, 0, 2, file, looping, "", 100, 0));
    }

    /**
     * A fresh player: the shared one may still be paused by an earlier test's call that never finished. The queue
     * screen starts the app's managers (AppLifeManager.startService); the player joins the voice output then.
     */
    private static BroadcastPlayer freshPlayer() throws Exception {
        // Reflection reaches the private static field named instance. Nulling it before
        // startService means getInstance creates the player after the managers are running.
        Field shared = BroadcastPlayer.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        AppLifeManager.getInstance().startService();
        return BroadcastPlayer.getInstance();
    }

    @Test
    public void theLoopPlaysEachLoopingBroadcastInTurnUntilStopped() throws Exception {
        store(1L, "欢迎光临", "welcome.mp3", true);
        store(2L, "会员日", "member.mp3", false);
        store(3L, "新品上市", "new.mp3", true);
        // As the broadcast list does: the loop holds the stored broadcasts marked as looping.
        List<BroadcastInfo> loop = new ArrayList<>();
        for (BroadcastInfo info : CommonUtilsKt.broadcastInfoDao().loadAll()) {
            if (info.isLooping()) {
                loop.add(info);
            }
        }
        final List<String> needed = new ArrayList<>();
        BroadcastPlayer player = freshPlayer();
        try {
            player.playBroadCastLoop(loop, 1, 0, new OnPlayingListener<BroadcastInfo>() {
                public void onPlaying(BroadcastInfo item) { }
                public void onErrorWithMsg(String msg) { needed.add(msg); }
                public void onNeedDownloadTTSFile(List<BroadcastInfo> list, boolean again) { needed.add("download"); }
            });
            // Idling runs what playBroadCastLoop posted. The listener list must stay empty,
            // because any error message or download request is recorded there.
            ShadowLooper.idleMainLooper();
            assertTrue(needed.toString(), needed.isEmpty());
            assertTrue(player.isPlaying());
            assertEquals("欢迎光临", player.getCurrentPlaying().getTitle());

            // 1100 ms carries playback past the first clip's 1000 ms. The next title is 新品上市,
            // because 会员日 is not looping and was never put in the loop list.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            assertTrue(player.isPlaying());
            assertEquals("新品上市", player.getCurrentPlaying().getTitle());

            player.stopAll();
            // Three seconds after stopAll would be enough for several more 1000 ms clips, so a
            // loop still running would show as playing.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertFalse(player.isPlaying());
            assertNull(player.getCurrentPlaying());
        } finally {
            AppLifeManager.getInstance().shutdownService();
        }
    }

    @Test
    public void aFinishedBroadcastIsNotPlayedAgainWhenACallEnds() throws Exception {
        store(4L, "营业时间", "hours.mp3", false);
        BroadcastInfo hours = CommonUtilsKt.broadcastInfoDao().load(4L);
        BroadcastPlayer player = freshPlayer();
        try {
            player.playSingleOne(hours, null);
            // At 100 ms the single clip is playing, and 1500 ms more takes it past its 1000 ms
            // end.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(player.isPlaying());
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertFalse(player.isPlaying());

            // A number is called and the call ends, as the call queue does around its clips.
            player.pauseBro(true);
            player.resume();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertFalse(player.isPlaying());
        } finally {
            AppLifeManager.getInstance().shutdownService();
        }
    }
}
