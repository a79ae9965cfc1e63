package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Flow of views shown one at a time; observers hear which view is shown.
 */
public class ViewFlow extends FrameLayout {

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ViewFlowObserver {
        void onSwitched(View view, int position);
    }
}
