/*
 * Draws a translucent dark layer over the container and its children while it is pressed; each
 * pressed-state change triggers a redraw, and dispatchDraw adds the layer after the children so it
 * covers them.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clickable container used as the app's buttons; it darkens while pressed.
 */
public class RippleView extends RelativeLayout {

    private static final int PRESSED_COLOR = 0x33000000;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this redraw the layer would stay after release or appear late.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_COLOR);
        }
    }
}
