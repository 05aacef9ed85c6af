/*
 * Starts the app, which registers the speech engine's test credentials, and waits until the engine
 * reports itself initialised. It then sends two texts back to back, each with its own Answers
 * callback, and passes only if each callback hears of exactly one segment id and the two ids
 * differ. An answer sent to the wrong callback, or to both, fails it. The key given at
 * registration is passed with each request.
 */
package com.dianping.horai.broadcast;

import com.meituan.ai.speech.embedtts.TTSCallback;
import com.meituan.ai.speech.embedtts.TTSConfig;
import com.meituan.ai.speech.embedtts.TTSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Two texts turned into speech at once, each with its own callback: each callback gets its own text's voice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class SpeechRequestsTest {

    @Test
    public void eachRequestAnswersItsOwnCallback() throws Exception {
        Broadcasts.openList("tts-two");
        Broadcasts.until("the speech engine is ready", () -> TTSManager.getInstance() != null && TTSManager.getInstance().checkEngineInitStatus());
        Set<String> first = new CopyOnWriteArraySet<>();
        Set<String> second = new CopyOnWriteArraySet<>();
        TTSManager.getInstance().translateToVoice("broadcast-test-key", "一号请入座", new TTSConfig(), new Answers(first));
        // The short pause sends the second request a few milliseconds after the first, so both can
        // be in progress together.
        Thread.sleep(5);
        TTSManager.getInstance().translateToVoice("broadcast-test-key", "二号请入座", new TTSConfig(), new Answers(second));
        Broadcasts.until("each callback hears of its text", () -> !first.isEmpty() && !second.isEmpty());
        assertEquals(first + " " + second, 1, first.size());
        assertEquals(first + " " + second, 1, second.size());
        assertNotEquals(first, second);
    }

    /** Keeps the segments that the answers name. */
    private static final class Answers implements TTSCallback {
        /**
         * A set keeps distinct ids only, so repeated answers for one segment count once. Size 1
         * then means one segment, however many calls name it.
         */
        private final Set<String> segments;

        Answers(Set<String> segments) {
            this.segments = segments;
        }

        @Override
        public void success(String segmentId, int index, byte[] data) {
            segments.add(segmentId);
        }

        @Override
        public void failed(String segmentId, int errorCode, String message) {
            segments.add(segmentId);
        }
    }
}
