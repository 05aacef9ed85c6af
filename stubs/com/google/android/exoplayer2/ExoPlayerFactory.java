// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.ExoPlayerFactory: builds the MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        // The track selector goes unused here; ExoPlayer selects tracks with it.
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
