/*
 * Builds ExoPlayer's audio renderers so that the MediaCodec renderer picks its decoders through
 * HoraiMediaCodecSelector. It then adds the opus, flac and ffmpeg extension renderers by
 * reflection when those classes are present. Unless extension mode is off, the extensions go just
 * before the codec renderer in prefer mode and right after it otherwise.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class HoraiRendersFactory extends DefaultRenderersFactory {
    private static final String TAG = "MerchantRendersFactory";

    public HoraiRendersFactory(Context _context) {
        super(_context);
    }

    @Override
    protected void buildAudioRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, AudioProcessor[] audioProcessors, Handler eventHandler, AudioRendererEventListener eventListener, int extensionRendererMode, ArrayList<Renderer> out) {
        // The true argument lets clear samples play before DRM keys are available.
        out.add(new MediaCodecAudioRenderer(new HoraiMediaCodecSelector(context), drmSessionManager, true,  eventHandler, eventListener,
            AudioCapabilities.getCapabilities(context), audioProcessors));

        if (extensionRendererMode == EXTENSION_RENDERER_MODE_OFF) {
            return;
        }
        // 扩展包可以动态加载，如果有需求没有加编译，那么动态加载包就会失败找不到类
        int extensionRendererIndex = out.size();
        // Example: if out held two renderers before this call, the codec renderer sits at index 2
        // and the size is 3. Prefer mode starts inserting at 2, pushing the codec renderer behind
        // the extensions, while on mode starts at 3.
        if (extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
            extensionRendererIndex--;
        }
        try {
            // The index advances only after a successful insert, so the loaded extensions keep the
            // order opus, flac, ffmpeg. A missing class is ignored, but a class that exists and
            // fails to construct aborts renderer building with a RuntimeException.
            Class<?> clazz= Class.forName("com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer");
            Constructor<?> constructor = clazz.getConstructor(android.os.Handler.class, AudioRendererEventListener.class, AudioProcessor[].class);
            out.add(extensionRendererIndex++, (Renderer) constructor.newInstance(eventHandler, eventListener, audioProcessors));
            Log.i(TAG, "Loaded LibopusAudioRenderer.");
        }catch (ClassNotFoundException e){

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            Class<?> clazz= Class.forName("com.google.android.exoplayer2.ext.flac.LibflacAudioRenderer");
            Constructor<?> constructor = clazz.getConstructor(android.os.Handler.class, AudioRendererEventListener.class, AudioProcessor[].class);
            out.add(extensionRendererIndex++, (Renderer) constructor.newInstance(eventHandler, eventListener, audioProcessors));
            Log.i(TAG, "Loaded LibflacAudioRenderer.");
        }catch (ClassNotFoundException e){

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            Class<?> clazz= Class.forName("com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer");
            Constructor<?> constructor = clazz.getConstructor(android.os.Handler.class, AudioRendererEventListener.class, AudioProcessor[].class);
            out.add(extensionRendererIndex++, (Renderer) constructor.newInstance(eventHandler, eventListener, audioProcessors));
            Log.i(TAG, "Loaded FfmpegAudioRenderer.");
        }catch (ClassNotFoundException e){

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
