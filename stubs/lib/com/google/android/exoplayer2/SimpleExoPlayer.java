// Stand-in for ExoPlayer 2, which no registry serves: only the types and members this app uses.
// There is no audio device here, so the player decodes nothing: prepare reads the source's bytes
// on a worker thread and drops them. Listeners hear each state change on the thread that made the
// player: BUFFERING on prepare, READY once the first bytes arrive, ENDED at the end of the stream,
// IDLE after stop() or after an error (reported first through onPlayerError).
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {

    private final Handler handler = new Handler();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private Loader loader;

    SimpleExoPlayer() { }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        cancelLoader();
        loader = new Loader(mediaSource);
        setPlaybackState(Player.STATE_BUFFERING);
        new Thread(loader, "ExoPlayer:Loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        cancelLoader();
        setPlaybackState(Player.STATE_IDLE);
    }

    public void release() {
        cancelLoader();
        listeners.clear();
    }

    private void cancelLoader() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void setPlaybackState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private final class Loader implements Runnable {
        private final ExtractorMediaSource mediaSource;
        private final DataSource dataSource;
        private volatile boolean canceled;

        Loader(ExtractorMediaSource mediaSource) {
            this.mediaSource = mediaSource;
            this.dataSource = mediaSource.dataSourceFactory.createDataSource();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            try {
                dataSource.open(new DataSpec(mediaSource.uri));
                boolean ready = false;
                int read = 0;
                while (!canceled && read != -1) {
                    read = dataSource.read(buffer, 0, buffer.length);
                    if (read > 0 && !ready) {
                        ready = true;
                        report(Player.STATE_READY, null);
                    }
                }
                report(Player.STATE_ENDED, null);
            } catch (IOException e) {
                report(Player.STATE_IDLE, new ExoPlaybackException(e));
            } finally {
                closeQuietly();
            }
        }

        /** Posts a state to the player's thread, unless this loader was replaced or canceled. */
        private void report(final int state, final ExoPlaybackException error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loader != Loader.this || canceled) {
                        return;
                    }
                    if (error != null) {
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                    setPlaybackState(state);
                }
            });
        }

        /** Closing the source also ends a read that is blocked on it. */
        void cancel() {
            canceled = true;
            closeQuietly();
        }

        private void closeQuietly() {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }
    }
}
