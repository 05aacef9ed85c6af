// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.audio.MediaCodecAudioRenderer: keeps its decoder selector
// and output capabilities; in the stand-in player android.media.MediaPlayer does the decoding.
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecAudioRenderer implements Renderer {
    private final MediaCodecSelector mediaCodecSelector;
    private final AudioCapabilities audioCapabilities;

    /**
     * Keeps only the selector and capabilities; DRM, listener and processors are ignored and
     * nothing decodes, unlike ExoPlayer's renderer.
     */
    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
                                   AudioProcessor... audioProcessors) {
        this.mediaCodecSelector = mediaCodecSelector;
        this.audioCapabilities = audioCapabilities;
    }
}
