package com.dianping.horai.broadcast;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.fragment.BroadcastListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The loop (header 编辑): a library broadcast and a new text broadcast chosen, in the list's order; played once, they
 * play in turn and the loop ends; played in a loop every 1 s, they play again until 停止播放.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class BroadcastLoopTest {

    @Test
    public void onceThenLoopThenStop() throws Exception {
        // The device's player takes each clip the app hands it as three seconds of sound.
        List<DataSource> clips = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        BroadcastListFragment list = Broadcasts.openList("bc-loop");
        // Saved with no period: every day, all day.
        Broadcasts.save(Broadcasts.newText(list, "会员日", "今天会员日"), list, "会员日");

        Activity loop = chooseLoop(list, true, "播放一次");
        Broadcasts.tap(loop.getWindow().getDecorView(), "开始播放");
        Broadcasts.tap(list.getView(), "循环播放");
        Broadcasts.until("the library clip plays", () -> clips.size() == 1);
        assertEquals("spoken before the clip ended", "[]", Broadcasts.spoken().toString());
        Broadcasts.until("then the text is spoken", () -> Broadcasts.spoken().contains("今天会员日"));
        Broadcasts.until("played once, the loop ends", () -> !BroadcastPlayer.getInstance().isLoopPlay());
        assertEquals(1, clips.size());

        loop = chooseLoop(list, false, "循环播放");
        loop.findViewById(R.id.repeatIntervalLayout).performClick();
        ((AlertDialog) Broadcasts.dialog()).getListView().performItemClick(null, 0, 0); // 1秒
        Broadcasts.tap(loop.getWindow().getDecorView(), "开始播放");
        assertEquals(1, ShopConfigManager.getInstance().getBroadcastSetting().repeatInterval);
        Broadcasts.tap(list.getView(), "循环播放");
        Broadcasts.until("the loop comes round again", () -> clips.size() >= 3);
        Broadcasts.tap(list.getView(), "停止播放");
        assertFalse(BroadcastPlayer.getInstance().isPlaying());
        assertTrue(Broadcasts.texts(list.getView()).contains("[循环播放][编辑]"));
    }

    /** Header 编辑: the loop's page, the library broadcast and 会员日 chosen if {@code pick}, {@code mode} (播放一次 or 循环播放) on. */
    private static Activity chooseLoop(BroadcastListFragment list, boolean pick, String mode) throws Exception {
        Broadcasts.tap(list.getView(), "编辑");
        Activity loop = Broadcasts.follow(list.getActivity());
        View page = loop.getWindow().getDecorView();
        for (String title : pick ? new String[]{Broadcasts.LIBRARY, "会员日"} : new String[0]) {
            Broadcasts.tap(page, title);
        }
        // Either choice flips the mode, which the page keeps as 循环播放's state.
        if (loop.findViewById(R.id.playLoop).isSelected() != "循环播放".equals(mode)) {
            Broadcasts.tap(page, mode);
        }
        return loop;
    }
}
