/*
 * Animator update listener that invalidates a view on every update. It holds the view only weakly,
 * so the animator does not keep the view alive, and once the view is collected the updates are
 * ignored.
 */
package cn.com.dranerio.ui;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewInvalidator implements ValueAnimator.AnimatorUpdateListener {

    private final WeakReference<View> viewRef;

    public ViewInvalidator(View view) {
        viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View v = viewRef.get();

        if (v == null)
            return;

        v.invalidate();
    }

}
