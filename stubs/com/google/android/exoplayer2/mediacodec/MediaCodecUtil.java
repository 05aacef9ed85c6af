// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.mediacodec.MediaCodecUtil: finds the platform decoder for
// a MIME type in android.media.MediaCodecList.
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecList;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        private DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private static final String GOOGLE_RAW_DECODER_NAME = "OMX.google.raw.decoder";

    private MediaCodecUtil() {
    }

    public static MediaCodecInfo getPassthroughDecoderInfo() throws DecoderQueryException {
        return MediaCodecInfo.newPassthroughInstance(GOOGLE_RAW_DECODER_NAME);
    }

    /** The first platform decoder for the MIME type (a secure one if asked), or null when there is none. */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            // Queries MediaCodecList on every call, without ExoPlayer's cache of results or its
            // per-device decoder exclusions.
            MediaCodecList list = new MediaCodecList(secure ? MediaCodecList.ALL_CODECS : MediaCodecList.REGULAR_CODECS);
            for (android.media.MediaCodecInfo info : list.getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    android.media.MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    if (secure && !capabilities.isFeatureSupported(
                            android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                        continue;
                    }
                    return MediaCodecInfo.newInstance(info.getName(), mimeType, capabilities);
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }
}
