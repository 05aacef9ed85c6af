// Stand-in for ExoPlayer 2.7's com.google.android.exoplayer2.SimpleExoPlayer, backed by android.media.MediaPlayer:
// prepare() takes a (concatenated) media source and plays its audio files, app assets (asset:///) or URLs one after another, reporting
// BUFFERING, READY, ENDED and errors to the listeners on the looper the player was built on, as ExoPlayer does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private final Handler eventHandler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private final List<ExtractorMediaSource> items = new ArrayList<>();
    private int currentIndex;
    private MediaPlayer mediaPlayer;
    private boolean mediaPrepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    /** Bumped on every prepare/stop so that callbacks of an abandoned MediaPlayer are ignored. */
    private int generation;

    /**
     * The track selector is ignored, and a context comes only from a DefaultRenderersFactory;
     * ExoPlayer builds its renderers from the factory and uses the selector.
     */
    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.context = renderersFactory instanceof DefaultRenderersFactory
                ? ((DefaultRenderersFactory) renderersFactory).getContext() : null;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Replaces whatever was playing with the items of the source, in order. */
    public void prepare(MediaSource mediaSource) {
        if (mediaSource == null) {
            throw new NullPointerException("mediaSource");
        }
        releaseMediaPlayer();
        generation++;
        items.clear();
        collect(mediaSource, items);
        currentIndex = 0;
        setState(STATE_BUFFERING);
        if (items.isEmpty()) {
            // An empty timeline ends at once.
            setState(STATE_ENDED);
            return;
        }
        openCurrent();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && mediaPrepared) {
            if (playWhenReady) {
                startMediaPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters == null ? PlaybackParameters.DEFAULT : parameters;
        if (mediaPlayer != null && mediaPrepared && mediaPlayer.isPlaying()) {
            applyPlaybackParameters(mediaPlayer);
        }
        final PlaybackParameters reported = playbackParameters;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlaybackParametersChanged(reported);
                }
            }
        });
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        generation++;
        items.clear();
        setState(STATE_IDLE);
    }

    /** Frees the player for good: what plays stops, and no listener hears from it again. */
    public void release() {
        listeners.clear();
        releaseMediaPlayer();
        generation++;
        items.clear();
    }

    /**
     * Sources other than concatenations and ExtractorMediaSource are skipped without error,
     * whereas ExoPlayer prepares any MediaSource.
     */
    private static void collect(MediaSource source, List<ExtractorMediaSource> out) {
        if (source instanceof DynamicConcatenatingMediaSource) {
            DynamicConcatenatingMediaSource concatenation = (DynamicConcatenatingMediaSource) source;
            for (int i = 0; i < concatenation.getSize(); i++) {
                collect(concatenation.getMediaSource(i), out);
            }
        } else if (source instanceof ExtractorMediaSource) {
            out.add((ExtractorMediaSource) source);
        }
    }

    private void openCurrent() {
        final int myGeneration = generation;
        ExtractorMediaSource item = items.get(currentIndex);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        mediaPrepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (myGeneration != generation || mp != mediaPlayer) {
                    return;
                }
                mediaPrepared = true;
                setState(STATE_READY);
                if (playWhenReady) {
                    startMediaPlayer();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (myGeneration != generation || mp != mediaPlayer) {
                    return;
                }
                // Each next item gets a new MediaPlayer, prepared only after the last one
                // completes, so items do not join gaplessly as in ExoPlayer's concatenation.
                releaseMediaPlayer();
                currentIndex++;
                if (currentIndex < items.size()) {
                    openCurrent();
                } else {
                    setState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (myGeneration == generation && mp == mediaPlayer) {
                    // Every MediaPlayer error is reported as a source error, even a decoding one
                    // that ExoPlayer would report as a renderer error.
                    fail(new java.io.IOException("MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
        try {
            Uri uri = item.getUri();
            Context openContext = context != null ? context : item.getContext();
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && openContext != null && item.getUserAgent() != null) {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", item.getUserAgent());
                player.setDataSource(openContext, uri, headers);
            } else if ("asset".equalsIgnoreCase(scheme) && openContext != null) {
                // As ExoPlayer's AssetDataSource: asset:///dir/name is dir/name in the app's assets.
                android.content.res.AssetFileDescriptor asset = openContext.getAssets().openFd(uri.getPath().substring(1));
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                try {
                    asset.close(); // the player holds its own copy of the descriptor
                } catch (Exception e) {
                    Log.w(TAG, "cannot close " + uri, e);
                }
            } else if (openContext != null) {
                player.setDataSource(openContext, uri);
            } else {
                player.setDataSource(uri.toString());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + item.getUri(), e);
            fail(e);
        }
    }

    private void startMediaPlayer() {
        mediaPlayer.start();
        applyPlaybackParameters(mediaPlayer);
    }

    private void applyPlaybackParameters(MediaPlayer player) {
        if (playbackParameters.speed == 1f && playbackParameters.pitch == 1f) {
            return;
        }
        try {
            // Speed and pitch take effect only through MediaPlayer.setPlaybackParams; if it
            // throws, the failure is only logged and playback keeps its old speed.
            player.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot set playback parameters", e);
        }
    }

    /** As in ExoPlayer, an error stops playback: the player goes idle after reporting it. */
    private void fail(Exception cause) {
        releaseMediaPlayer();
        generation++;
        items.clear();
        final ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            mediaPrepared = false;
            try {
                player.reset();
            } catch (RuntimeException ignored) {
            }
            player.release();
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }
}
