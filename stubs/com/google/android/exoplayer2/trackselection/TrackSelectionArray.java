// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.trackselection.TrackSelectionArray (only passed to
// Player.EventListener).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
