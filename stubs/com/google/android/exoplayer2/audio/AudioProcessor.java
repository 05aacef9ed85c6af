// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.audio.AudioProcessor.
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
