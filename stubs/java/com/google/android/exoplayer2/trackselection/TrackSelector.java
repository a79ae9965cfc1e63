// Stand-in for ExoPlayer's TrackSelector (com.google.android.exoplayer2.trackselection): only held
// in fields by the callers; MediaPlayer chooses the track.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
