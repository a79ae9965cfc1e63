// Stand-in for PhotoView (com.bm.library): an ImageView that, once enabled, zooms with two fingers
// up to its maximum scale, and animates from / back to another view's place on screen (Info).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean enabled;
    private float maxScale = 2.5f;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only pinch scaling of the whole view, clamped between 1 and maxScale; the
                // library's PhotoView also drags the image and zooms on double tap.
                float s = Math.max(1f, Math.min(maxScale, getScaleX() * detector.getScaleFactor()));
                setScaleX(s);
                setScaleY(s);
                return true;
            }
        });
    }

    /**
     * Records only the view's screen bounds, not where its drawable is drawn inside it, unlike the
     * library's version.
     */
    public static Info getImageViewInfo(ImageView view) {
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        return new Info(p[0], p[1], view.getWidth(), view.getHeight());
    }

    /** Turns on pinch zoom. */
    public void enable() {
        enabled = true;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /** Grows from the place in info to this view's own place. */
    public void animaFrom(final Info info) {
        post(new Runnable() {
            @Override
            public void run() {
                moveTo(info);
                animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300).start();
            }
        });
    }

    /** Shrinks back to the place in info, then runs after. */
    public void animaTo(Info info, Runnable after) {
        setPivotX(0);
        setPivotY(0);
        int[] p = new int[2];
        getLocationOnScreen(p);
        animate().translationX(info.x - p[0] + getTranslationX()).translationY(info.y - p[1] + getTranslationY())
                .scaleX(getWidth() == 0 ? 1 : (float) info.width / getWidth())
                .scaleY(getHeight() == 0 ? 1 : (float) info.height / getHeight())
                .setDuration(300).withEndAction(after).start();
    }

    private void moveTo(Info info) {
        int[] p = new int[2];
        getLocationOnScreen(p);
        setPivotX(0);
        setPivotY(0);
        setTranslationX(info.x - p[0]);
        setTranslationY(info.y - p[1]);
        if (getWidth() > 0 && getHeight() > 0) {
            setScaleX((float) info.width / getWidth());
            setScaleY((float) info.height / getHeight());
        }
    }
}
