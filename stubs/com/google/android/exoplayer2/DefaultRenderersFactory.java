// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.DefaultRenderersFactory. The stand-in player decodes
// through android.media.MediaPlayer, so the audio renderers built here are kept for subclasses but not used to decode.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    /** The context the stand-in player opens its media with. */
    Context getContext() {
        return context;
    }

    protected void buildAudioRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       AudioProcessor[] audioProcessors, Handler eventHandler,
                                       AudioRendererEventListener eventListener, int extensionRendererMode,
                                       ArrayList<Renderer> out) {
        // Decoding is done by MediaPlayer in the stand-in: no renderer is needed by default.
    }
}
