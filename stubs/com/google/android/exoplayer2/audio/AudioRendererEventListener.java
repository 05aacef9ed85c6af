// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.audio.AudioRendererEventListener.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
