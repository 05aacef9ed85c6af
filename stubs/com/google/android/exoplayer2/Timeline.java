// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.Timeline (only passed to Player.EventListener).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
