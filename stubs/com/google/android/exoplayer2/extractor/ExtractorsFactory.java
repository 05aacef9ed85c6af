// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.extractor.ExtractorsFactory.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
