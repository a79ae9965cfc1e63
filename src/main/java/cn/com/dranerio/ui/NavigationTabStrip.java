/*
 * Builds one equal-width TextView per title and draws a colored line under the selected one in
 * onDraw. The selection lives in tabIndex. setTabIndex updates text colors and selected state and
 * triggers a redraw. A tab's click handler calls setTabIndex and then notifies the listener.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

/**
 * Row of title tabs with a line under the selected one. Only a user's tap on another tab is
 * reported to the listener; setTabIndex selects silently.
 */
public class NavigationTabStrip extends LinearLayout {

    /**
     * A value of -1 means no tab is selected, so onDraw draws no line.
     */
    private int tabIndex = -1;

    private OnTouchSelectListener listener;

    private final Paint linePaint = new Paint();

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, so without this call the underline would never be
        // drawn.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setTitles(String... titles) {
        removeAllViews();
        // The old index may not match any of the new tabs, so no tab is selected until setTabIndex
        // is called.
        tabIndex = -1;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.tab_unselect));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps on the selected tab are ignored and not reported.
                    if (index == tabIndex) {
                        return;
                    }
                    setTabIndex(index, false);
                    if (listener != null) {
                        listener.onTouchSelect(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Selects a tab; with force it is drawn again even when it is already the selected one.
     */
    public void setTabIndex(int index, boolean force) {
        // Out-of-range indexes are ignored. Choosing the current tab again is also ignored unless
        // force is set.
        if (index < 0 || index >= getChildCount() || (index == tabIndex && !force)) {
            return;
        }
        tabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.tab_unselect));
        }
        // Needed because the underline is drawn by the strip's own onDraw, not by the tabs.
        invalidate();
    }

    public void setOnTouchSelectLisener(OnTouchSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabIndex >= 0 && tabIndex < getChildCount()) {
            View tab = getChildAt(tabIndex);
            int lineHeight = Utils.dpToPx(getContext(), 2);
            // The line is 2 dp high, sits on the strip's bottom edge and spans the selected tab;
            // in a 300 px wide strip with three tabs, tab 1 covers x from 100 to 200.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    public interface OnTouchSelectListener {
        void onTouchSelect(int position);
    }
}
