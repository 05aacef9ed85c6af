// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.Renderer (what a RenderersFactory builds).
package com.google.android.exoplayer2;

public interface Renderer {
}
