/*
 * Chooses the decoder that ExoPlayer uses. It normally defers to MediaCodecUtil's choice, but
 * returns a fixed software MP3 decoder when a shared preference forces software decoding, or for
 * MPEG audio on the device brand and model in the constants. Passthrough selection is left to
 * MediaCodecUtil unchanged.
 */
package com.dianping.horai.sound;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

public class HoraiMediaCodecSelector implements MediaCodecSelector {

    private static final String BRAND_OPPO = "oppo";
    private static final String DEVICE_OPPO = "r7";
    private static final String AUDIO_MIME_TYPE = "audio/mpeg";
    private static final String GOOGLE_MP3_DECODER = "OMX.google.mp3.decoder";
    private static final String KEY_USE_SOFT_DECODE = "use_soft_decode";

    /**
     * Used only to read the default shared preferences on each decoder query.
     */
    private Context context;

    public HoraiMediaCodecSelector(Context context) {
        this.context = context;
    }

    /**
     * The preference is read on every call, so changing it affects the next decoder query.
     */
    @Override
    public MediaCodecInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        // 优先使用硬解；用户强制设置软解或设备是OPPO-R7时，调用GoogleSDK提供的mp3软解
        boolean useSoftDecode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_SOFT_DECODE, false);
        if (mimeType.equals(AUDIO_MIME_TYPE) && BRAND_OPPO.equalsIgnoreCase(Build.BRAND) && DEVICE_OPPO.equalsIgnoreCase(Build.DEVICE)) {
            useSoftDecode = true;
        }
        return (useSoftDecode)
                ? MediaCodecInfo.newInstance(GOOGLE_MP3_DECODER, AUDIO_MIME_TYPE, null)
                : MediaCodecUtil.getDecoderInfo(mimeType, requiresSecureDecoder);
    }

    @Override
    public MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getPassthroughDecoderInfo();
    }
}
