/*
 * Abstract FragmentActivity base for indicator-driven screens. TabInfo holds a tab's name and icon
 * value, fixed at construction, plus a public hasTips flag.
 */
package cn.com.dranerio.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Screen whose pages are chosen through a TitleIndicator; TabInfo describes one tab.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity {

    public static class TabInfo {
        private String name;
        private int icon;
        public boolean hasTips;

        public TabInfo(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public int getIcon() {
            return icon;
        }
    }
}
