// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource: an ordered list
// of sources that the stand-in SimpleExoPlayer plays one after another.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class DynamicConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mediaSources = new ArrayList<>();

    public synchronized void addMediaSource(MediaSource mediaSource) {
        if (mediaSource == null) {
            throw new NullPointerException("mediaSource");
        }
        mediaSources.add(mediaSource);
    }

    public synchronized int getSize() {
        return mediaSources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return mediaSources.get(index);
    }
}
