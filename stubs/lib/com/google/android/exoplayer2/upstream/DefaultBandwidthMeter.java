// Stand-in for ExoPlayer 2, which no registry serves: only the types and members this app uses.
// It measures nothing: the stand-in player has no adaptive tracks to choose between.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
