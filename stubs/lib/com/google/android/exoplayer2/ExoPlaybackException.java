// Stand-in for ExoPlayer 2, which no registry serves: only the types and members this app uses.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
