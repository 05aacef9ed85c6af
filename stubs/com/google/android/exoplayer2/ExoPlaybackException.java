// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.ExoPlaybackException (error reported to Player.EventListener).
package com.google.android.exoplayer2;

/**
 * Takes any Exception and sets the cause's message; ExoPlayer's version takes an IOException.
 */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(Exception cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause == null ? null : cause.getMessage(), cause);
    }
}
