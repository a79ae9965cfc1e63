// Stand-in for circleprogress's DonutProgress (com.github.lzyzsd.circleprogress): a ring that fills
// clockwise with the progress (0-100) and shows it as a percentage in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private float progress;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    /**
     * Layout attributes go only to View, so XML colours and widths have no effect, unlike the
     * library, which reads its own donut attributes.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        text.setColor(Color.rgb(66, 145, 241));
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.setStrokeWidth(stroke);
        box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ring.setColor(Color.rgb(204, 204, 204));
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(Color.rgb(66, 145, 241));
        canvas.drawArc(box, -90, progress * 3.6f, false, ring);
        text.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        canvas.drawText((int) progress + "%", getWidth() / 2f, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
