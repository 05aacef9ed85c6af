/*
 * Chooses the decoder ExoPlayer uses for audio. If the shared preference use_soft_decode is set,
 * or an MP3 stream is requested on the one brand and device pair named by the constants, it
 * returns the software MP3 decoder. Every other request goes to the default lookup in
 * MediaCodecUtil.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

public class HoraiMediaCodecSelector implements MediaCodecSelector {
    private Context context;
    private static final String KEY_USE_SOFT_DECODE = "use_soft_decode";
    private static final String BRAND_OPPO = "oppo";
    private static final String DEVICE_OPPO = "r7";
    private static final String GOOGLE_MP3_DECODER="OMX.google.mp3.decoder";
    private static final String  AUDIO_MIME_TYPE="audio/mpeg";

    public HoraiMediaCodecSelector(Context _context) {
        this.context = _context;
    }

    @Override
    public MediaCodecInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useSoftDecode = sharedPref.getBoolean(KEY_USE_SOFT_DECODE, false);
        boolean isAndroidOPPOR7Sm=false;
        // Brand and device are compared ignoring case, and only for audio/mpeg requests.
        if(mimeType.equals(AUDIO_MIME_TYPE)&&BRAND_OPPO.equalsIgnoreCase(Build.BRAND)&&DEVICE_OPPO.equalsIgnoreCase(Build.DEVICE)){
            isAndroidOPPOR7Sm=true;
        }
        // With the preference on, the software MP3 decoder is returned whatever mimeType was asked
        // for.
        if (useSoftDecode||isAndroidOPPOR7Sm) {
            return MediaCodecInfo.newInstance(GOOGLE_MP3_DECODER, AUDIO_MIME_TYPE, null);
        }
        return MediaCodecUtil.getDecoderInfo(mimeType, requiresSecureDecoder);
    }

    @Override
    public MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getPassthroughDecoderInfo();
    }
}
