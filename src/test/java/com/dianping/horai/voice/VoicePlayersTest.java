package com.dianping.horai.voice;

import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** Leaving the queue screen stops its services; the voice player they drop is released, so players do not pile up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class VoicePlayersTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void reopeningTheQueueScreenKeepsAsManyPlayersAsBefore() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StartApp.walk("voice-players");
        // The queue's broadcasts take the app's voice player.
        BroadcastPlayer.getInstance();
        long held = held(players);

        // What leaving the queue screen does (its fragment's onDestroy), then the launcher again.
        AppLifeManager.getInstance().shutdownService();
        StartApp.walk("voice-players");
        assertEquals(held, held(players));
    }

    /** The players not yet released. */
    private static long held(List<ShadowMediaPlayer> players) {
        return players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count();
    }
}
