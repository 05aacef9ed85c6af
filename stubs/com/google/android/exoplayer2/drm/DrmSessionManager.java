// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.drm.DrmSessionManager (no DRM in the stand-in player).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
