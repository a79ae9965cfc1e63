/*
 * Adds no layout, drawing or touch behaviour of its own to FrameLayout, and ViewFlowObserver
 * declares no methods.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Flow of views shown one at a time; ViewFlowListener observes it.
 */
public class ViewFlow extends FrameLayout {

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ViewFlowObserver {
    }
}
