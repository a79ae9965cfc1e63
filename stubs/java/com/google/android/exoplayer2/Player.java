// Stand-in for ExoPlayer's Player (com.google.android.exoplayer2): the player type and its Listener,
// whose onPlayerError reports a failed source.
package com.google.android.exoplayer2;

public interface Player {
    interface Listener {
        default void onPlayerError(PlaybackException error) {
        }
    }
}
