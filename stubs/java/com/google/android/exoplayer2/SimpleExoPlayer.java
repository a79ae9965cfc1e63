// Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2): plays its MediaItem with
// android.media.MediaPlayer; a source that can't be played reaches the listeners' onPlayerError.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean prepared, playWhenReady;

    private SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) mp.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error(new PlaybackException("MediaPlayer error " + what + "/" + extra, null));
                return true;
            }
        });
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        try {
            // A second prepare fails here, as MediaPlayer only takes a data source while idle, and
            // reaches the listeners as an error; ExoPlayer allows preparing again.
            mediaPlayer.setDataSource(context, mediaItem.uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(new PlaybackException(e.getMessage(), e));
        }
    }

    public void play() {
        playWhenReady = true;
        if (prepared) mediaPlayer.start();
    }

    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    private void error(PlaybackException e) {
        for (Player.Listener l : new ArrayList<>(listeners)) l.onPlayerError(e);
    }
}
