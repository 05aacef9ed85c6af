// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (the stand-in player
// leaves container parsing to android.media.MediaPlayer).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
