// Stand-in for ExoPlayer's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream): only
// created by the callers; MediaPlayer does its own buffering.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
