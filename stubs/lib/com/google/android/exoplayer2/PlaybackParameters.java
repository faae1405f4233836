// Stand-in for ExoPlayer 2, which no registry serves: only the types and members this app uses.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
