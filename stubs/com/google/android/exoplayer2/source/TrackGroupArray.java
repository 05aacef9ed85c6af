// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.source.TrackGroupArray (only passed to Player.EventListener).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
