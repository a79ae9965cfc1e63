/*
 * Custom-drawn two-state switch: the state lives in status, onDraw paints a pill-shaped track
 * whose colour and knob position follow it, and performClick flips it on each tap before notifying
 * the listener.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dranerio.qianyi.R;

/**
 * On/off switch of the settings rows. A tap toggles it and tells the listener; setSwitchStatus
 * only shows a state and tells nobody.
 */
public class SwitchView extends View {

    private boolean status = false;

    private SwitchChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setSwitchStatus(boolean status) {
        this.status = status;
        invalidate();
    }

    public void setOnSwitchChangeListener(SwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        status = !status;
        invalidate();
        if (listener != null) {
            listener.onSwitchChanged(status);
        }
        // The listener has already seen the new state when super runs any OnClickListener.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses 50×28 dp under wrap_content and defers to exact or smaller limits from
        // the parent.
        int w = resolveSize(Utils.dpToPx(getContext(), 50), widthMeasureSpec);
        int h = resolveSize(Utils.dpToPx(getContext(), 28), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(getResources().getColor(status ? R.color.colorPrimary : R.color.gray));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // With r = h/2 the track ends are semicircles and the knob sits at either end; for h = 28
        // px, r = 14 and the knob radius of 11 leaves a 3 px rim.
        canvas.drawCircle(status ? w - r : r, r, r - 3, paint);
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(boolean status);
    }
}
