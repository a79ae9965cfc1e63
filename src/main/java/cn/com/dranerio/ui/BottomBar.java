/*
 * Lays out tabs horizontally with equal weights and keeps track of which one is selected. Each
 * tab's click listener updates the selection and notifies the listener. Tabs must be added through
 * addItem, which numbers them in the order they are added, so a tab's position always equals its
 * index in tabs.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of BottomBarTab items of equal width; tab 0 starts selected. A tap on another tab selects it,
 * a tap on the selected tab reports a reselect.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<BottomBarTab>();

    private TabSelectedListener listener;

    /**
     * Holds 0 until a click selects another tab; only the click handler changes it.
     */
    private int currentPosition = 0;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tab.getTabPosition();
                // A tap on the current tab changes nothing and only reports onTabReselected.
                if (position == currentPosition) {
                    if (listener != null) {
                        listener.onTabReselected(position);
                    }
                    return;
                }
                int prePosition = currentPosition;
                // The lookup works because every tab's position was set to its list index when it
                // was added.
                tabs.get(prePosition).setSelected(false);
                tab.setSelected(true);
                currentPosition = position;
                if (listener != null) {
                    // onTabSelected fires before onTabUnselected; moving from tab 0 to tab 2 calls
                    // onTabSelected(2, 0) and then onTabUnselected(0).
                    listener.onTabSelected(position, prePosition);
                    listener.onTabUnselected(prePosition);
                }
            }
        });
        // Numbered before being appended, so the first tab gets 0, the next 1, and so on.
        tab.setTabPosition(tabs.size());
        // Width 0 with weight 1 shares the bar's width equally among all tabs.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
        addView(tab);
        return this;
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    public interface TabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
