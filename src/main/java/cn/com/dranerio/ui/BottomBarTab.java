/*
 * Builds a bottom-navigation tab in code: a centred column holding an icon and a small title, with
 * a message-bubble badge layered above it in the same FrameLayout. Selection recolours the title
 * and passes the selected state on to the icon. The unread count is kept only as the badge's text:
 * setUnreadCount writes it, capped at "99+", and getUnreadCount parses it back. Assigning position
 * 0 selects the tab.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.R;
import androidx.core.content.ContextCompat;

public class BottomBarTab extends FrameLayout {

    /**
     * Kept so setSelected can look up colours.
     */
    private Context context;

    private ImageView icon;
    private TextView badge;
    private TextView title;

    /**
     * -1 until setTabPosition is called.
     */
    private int tabPosition = -1;

    public BottomBarTab(Context context, @DrawableRes int icon, CharSequence title) {
        this(context, null, icon, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, @DrawableRes int icon, CharSequence title) {
        this(context, attrs, 0, icon, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, @DrawableRes int icon, CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context, icon, title);
    }

    /**
     * Truncates toward zero; at density 2.0, 20dp gives 40px.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void init(Context context, int iconId, CharSequence titleText) {
        this.context = context;
        // Uses the theme's borderless selectable background for touch feedback, and recycles the
        // array right after reading it.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(ta.getDrawable(0));
        ta.recycle();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        icon = new ImageView(context);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams icLp = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setImageResource(iconId);
        icon.setLayoutParams(icLp);
        container.addView(icon);

        title = new TextView(context);
        title.setText(titleText);

        LinearLayout.LayoutParams ttLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ttLp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // A size with no unit is taken as sp.
        title.setTextSize(10);
        title.setTextColor(ContextCompat.getColor(context, cn.com.dranerio.qianyi.R.color.tab_unselect));
        title.setLayoutParams(ttLp);
        container.addView(title);

        addView(container);

        int h = dpToPx(context, 20);
        int pd = dpToPx(context, 5);
        badge = new TextView(context);
        badge.setBackgroundResource(cn.com.dranerio.qianyi.R.drawable.bg_msg_bubble);
        // The minimum width equals the 20dp height, so a one-digit badge is at least as wide as it
        // is tall.
        badge.setMinWidth(h);
        badge.setTextColor(Color.WHITE);
        badge.setPadding(pd, 0, pd, 0);
        badge.setGravity(Gravity.CENTER);

        // Centred, then shifted 17dp right by leftMargin and 14dp up by bottomMargin, which places
        // the badge above and to the right of the tab's centre.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = dpToPx(context, 17);
        lp.bottomMargin = dpToPx(context,14);
        badge.setLayoutParams(lp);
        // Hidden until setUnreadCount receives a positive count.
        badge.setVisibility(View.GONE);
        addView(badge);

    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Empty text gives 0, "99+" gives 99, digits give their value, and anything else gives 0;
     * after setUnreadCount(150) this returns 99.
     */
    public int getUnreadCount() {
        if (TextUtils.isEmpty(badge.getText())) return 0;
        if (badge.getText().toString().equals("99+")) {
            return 99;
        } else {
            try {
                return Integer.valueOf(badge.getText().toString());
            } catch (Exception e) {
                return 0;
            }
        }

    }

    /**
     * Passing the state to the icon lets a state-list drawable switch images.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setSelected(selected);
        if (selected) {
            title.setTextColor(ContextCompat.getColor(context, cn.com.dranerio.qianyi.R.color.colorPrimary));
        } else {
            title.setTextColor(ContextCompat.getColor(context, cn.com.dranerio.qianyi.R.color.tab_unselect));
        }
    }

    /**
     * Only position 0 selects itself; other positions leave the selection unchanged.
     */
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
        if (tabPosition == 0) {
            setSelected(true);
        }
    }

    /**
     * Counts of zero or below store "0" and hide the badge, 1 to 99 show the number, and anything
     * above 99 shows "99+".
     */
    public void setUnreadCount(int unread) {
        if (unread <= 0) {
            badge.setText(String.valueOf(0));
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            if (unread > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(unread));
            }
        }
    }
}
