// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.drm.FrameworkMediaCrypto (type argument of DrmSessionManager).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
