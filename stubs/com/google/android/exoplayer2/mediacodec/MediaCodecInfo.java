// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.mediacodec.MediaCodecInfo: a decoder's name and MIME type.
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;

public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final CodecCapabilities capabilities;
    public final boolean passthrough;

    private MediaCodecInfo(String name, String mimeType, CodecCapabilities capabilities, boolean passthrough) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
        this.passthrough = passthrough;
    }

    public static MediaCodecInfo newPassthroughInstance(String name) {
        return new MediaCodecInfo(name, null, null, true);
    }

    public static MediaCodecInfo newInstance(String name, String mimeType, CodecCapabilities capabilities) {
        return new MediaCodecInfo(name, mimeType, capabilities, false);
    }
}
