/*
 * Shows an animated ellipsis by posting a Runnable to its own queue every 300 ms until stop
 * removes it.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Waiting indicator: while playing, its text cycles through ".", ".." and "...".
 */
public class DotsTextView extends TextView {

    private static final long INTERVAL = 300;

    private boolean playing = false;

    private int dots = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count runs 1, 2, 3, then 3 % 3 + 1 wraps it back to 1.
            dots = dots % 3 + 1;
            setText("...".substring(0, dots));
            postDelayed(this, INTERVAL);
        }
    };

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        playing = true;
        // Any pending tick is removed first, so repeated start calls don't run two loops.
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        playing = false;
        removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }
}
