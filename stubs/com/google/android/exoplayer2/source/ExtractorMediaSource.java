// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.source.ExtractorMediaSource: one audio file or URL,
// opened by the stand-in SimpleExoPlayer through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Stand-in accessor: the media the player opens. */
    public Uri getUri() {
        return uri;
    }

    /** Stand-in accessor: the context of the data source factory, if it has one. */
    public Context getContext() {
        return dataSourceFactory instanceof DefaultDataSourceFactory
                ? ((DefaultDataSourceFactory) dataSourceFactory).getContext() : null;
    }

    /** Stand-in accessor: the user agent sent when the media is a URL. */
    public String getUserAgent() {
        return dataSourceFactory instanceof DefaultDataSourceFactory
                ? ((DefaultDataSourceFactory) dataSourceFactory).getUserAgent() : null;
    }
}
