// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory: keeps the context and
// user agent with which the stand-in player opens files, content URIs and http(s) URLs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context == null ? null : context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
