// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (audio files have one
// track, which the stand-in player always plays).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }
}
