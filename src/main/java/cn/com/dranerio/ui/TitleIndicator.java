/*
 * Runs a horizontal tab strip in step with a ViewPager. setTabs inflates one child per tab entry
 * and gives each an id of a fixed base plus its position, so a click maps back to an index. Every
 * selection change ends in setCurrentTab, which unmarks the old child, resizes both titles, hides
 * the new tab's tip badge and moves the pager. The pager's scroll position arrives through
 * setScrollOffset, and onDraw turns it into an underline bar that slides beneath the tabs.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.qianyi.R;

import java.util.List;

public class TitleIndicator extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    private static final String TAG = "TitleFlowIndicator";

    private static final float DEFAULT_STROKE_WIDTH = 4.0f;

    private static final float DEFAULT_PADDING = 10.0f;

    private static final int DEFAULT_COLOR = 0xFFFFC445;

    private Context context = null;

    private Paint strokePaint;

    private Paint fillPaint;

    private float bottomMargin;

    private float lineWidth;

    private float textSize;

    private float selectedTextSize;

    private ColorStateList textColor;

    private boolean ready = false;

    /**
     * Pager scroll position in pixels; onDraw divides its distance from the current page by the
     * tab count to slide the bar.
     */
    private int scrollOffset = 0;

    /**
     * Recomputed from the view width on every onDraw, so its stored value only matters during
     * drawing.
     */
    private int tabWidth;

    private Path path = new Path();

    private int currentTab = 0;

    private int tabCount;

    /**
     * Added to a tab's position to form its view id, and onClick subtracts it again; this works
     * because setTabs restarts nextId at zero.
     */
    private final int idBase = 16776960;

    private boolean changeOnClick = true;

    private int nextId = 0;

    private ViewPager pager;

    private LayoutInflater inflater;

    private List<IndicatorFragmentActivity.TabInfo> tabs;

    /**
     * Only the paints and inflater are set up here: text sizes, line width and bottom margin stay
     * zero, textColor stays null and no focus listener is attached.
     */
    public TitleIndicator(Context context) {
        super(context);
        this.tabWidth = 0;
        this.tabCount = 0;
        this.context = context;
        initPaints(DEFAULT_STROKE_WIDTH, DEFAULT_COLOR);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabWidth = 0;
        this.tabCount = 0;
        this.setFocusable(true);
        this.setOnFocusChangeListener(this);
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleIndicator);
        final int color = a.getColor(
                R.styleable.TitleIndicator_line_color, DEFAULT_COLOR);
        textColor = a.getColorStateList(
                R.styleable.TitleIndicator_text_color);
        textSize = a.getDimension(
                R.styleable.TitleIndicator_text_size, 0);
        // Without a selected size the selected title keeps the normal size, so selection changes
        // no text size.
        selectedTextSize = a.getDimension(
                R.styleable.TitleIndicator_text_selected_size, textSize);
        lineWidth = a.getDimension(
                R.styleable.TitleIndicator_line_width, DEFAULT_STROKE_WIDTH);
        bottomMargin = a.getDimension(
                R.styleable.TitleIndicator_bottom_margin, DEFAULT_PADDING);
        // initPaints also fetches the inflater, which addTab needs, so every constructor must call
        // it before tabs are added.
        initPaints(lineWidth, color);
        a.recycle();
    }

    /**
     * An index past the end of the list gives 0, so addTab sets no icon.
     */
    private int getTabIcon(int index) {
        int resId = 0;
        if (tabs != null && tabs.size() > index) {
            resId = tabs.get(index).getIcon();
        }
        return resId;
    }

    /**
     * An index past the end of the list gives a generated "title N" label instead of a name.
     */
    private String getTabTitle(int index) {
        String txt = "title " + index;
        if (tabs != null && tabs.size() > index) {
            txt = tabs.get(index).getName();
        }
        return txt;
    }

    private boolean hasTabTips(int index) {
        boolean b = false;
        if (tabs != null && tabs.size() > index) {
            b = tabs.get(index).hasTips;
        }
        return b;
    }

    private void initPaints(float lineWidth, int color) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(color);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void updateTabTextSize(View v, boolean selected) {
        TextView tv = (TextView) v
                .findViewById(R.id.tab_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize
                : textSize);
    }

    /**
     * The first two positions use one layout and later positions another; both must contain
     * tab_title and tab_title_tips views.
     */
    protected void addTab(int index, String title, int resId, boolean hasTip) {
        View tabView = null;
        if (index < 2) {
            tabView = inflater.inflate(R.layout.title_flow_indicator, this,
                    false);
        } else {
            tabView = inflater.inflate(R.layout.title_flow_indicator_v2, this,
                    false);
        }
        TextView tv = (TextView) tabView.findViewById(R.id.tab_title);
        ImageView iv = (ImageView) tabView.findViewById(R.id.tab_title_tips);
        if (textColor != null)
            tv.setTextColor(textColor);
        if (textSize > 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setText(title);
        if (resId > 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
        if (hasTip) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        // Example: the third tab added gets idBase + 2, and onClick turns that id back into 2.
        tabView.setId(idBase + nextId++);
        tabView.setOnClickListener(this);
        // Inflating with this as parent and attachToRoot false yields LinearLayout params, so the
        // cast holds and gravity is set before addView.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView
                .getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabView);
    }

    public void setTabs(int position, List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager pager) {
        // Clears old tabs so child indexes line up with positions in the new list; ids and the
        // current index start again with them.
        this.removeAllViews();
        this.nextId = 0;
        this.currentTab = 0;
        this.pager = pager;
        this.tabs = tabs;
        this.tabCount = tabs.size();
        for (int index = 0; index < this.tabCount; index++) {
            this.addTab(index, getTabTitle(index), getTabIcon(index),
                    hasTabTips(index));
        }
        // currentTab was reset to 0 above, so this unmarks child 0 and marks position; an
        // out-of-range position leaves no tab marked selected.
        setCurrentTab(position);
        invalidate();
    }

    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
        this.invalidate();
    }

    public boolean getChangeOnClick() {
        return this.changeOnClick;
    }

    /**
     * Counts child views rather than reading tabCount; the two match after setTabs.
     */
    public int getTabCount() {
        return this.getChildCount();
    }

    public synchronized void selectTab(final int position) {
        // Returning early skips a pager update and redraw when the tab is already current.
        if (this.currentTab == position) {
            return;
        }
        this.setCurrentTab(position);
        this.invalidate();
    }

    public void setTabTipsVisible(int tabIndex, boolean visible) {
        View tabView = this.getChildAt(tabIndex);
        ImageView iv = (ImageView) tabView.findViewById(R.id.tab_title_tips);
        if (visible) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        final int idx = v.getId() - idBase;
        setCurrentTab(idx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float offset;
        // Example: width 1080, 3 tabs, page margin 0, currentTab 1, scrollOffset 1620: tabWidth
        // 360, offset (1620 - 1080) / 3 = 180, so the bar spans 540 to 900, moving a third as far
        // as the pages. The division is on ints, so the offset is truncated before it becomes a
        // float.
        if (tabCount != 0) {
            tabWidth = this.getWidth() / tabCount;
            offset = (scrollOffset - (currentTab * (getWidth() + pager
                    .getPageMargin()))) / tabCount;
        } else {
            tabWidth = this.getWidth();
            offset = scrollOffset;
        }
        // Rewinding reuses the one Path each frame instead of allocating a new one.
        path.rewind();
        float left = currentTab * tabWidth + 0.0f + offset;
        float right = (currentTab + 1) * tabWidth - 0.0f + offset;
        // The bar's thickness is bottomMargin, and lineWidth is the gap left beneath it; both
        // edges are drawn 1 pixel lower.
        float top = getHeight() - lineWidth - bottomMargin;
        float bottom = getHeight() - lineWidth;
        path.moveTo(left, top + 1);
        path.lineTo(right, top + 1);
        path.lineTo(right, bottom + 1);
        path.lineTo(left, bottom + 1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the strip itself gains focus, focus passes to the current tab; any other focused
        // view that is one of the children becomes the current tab.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(currentTab).requestFocus();
            return;
        }
        if (hasFocus) {
            final int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                if (getChildAt(i) == v) {
                    setCurrentTab(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before any scroll offset has arrived, this seeds it with the current page's pixel
        // position so the bar starts under that tab. Example: currentTab 2, width 1080, margin 0
        // gives 2160, and onDraw then computes an offset of 0.
        if ((scrollOffset == 0) && (currentTab != 0)) {
            scrollOffset = currentTab * (this.getWidth() + pager.getPageMargin());
        }
    }

    public void setChangeOnClick(boolean valure) {
        this.changeOnClick = valure;
    }

    public synchronized void setCurrentTab(int position) {
        // Bounds are checked against the child count, so calls before setTabs or with a stale
        // index change nothing.
        if (position < 0 || position >= getTabCount()) {
            return;
        }
        // The old tab is unmarked before currentTab is overwritten, because afterwards its index
        // is lost.
        View oldTab = getChildAt(currentTab);
        oldTab.setSelected(false);
        updateTabTextSize(oldTab, false);

        currentTab = position;
        View newTab = getChildAt(currentTab);
        newTab.setSelected(true);
        updateTabTextSize(newTab, true);
        // hide tab tips
        ImageView iv = (ImageView) newTab.findViewById(R.id.tab_title_tips);
        iv.setVisibility(View.GONE);

        // pager must already be set by setTabs before any in-range selection reaches this line.
        pager.setCurrentItem(currentTab);
        invalidate();
    }

    public void setDisplayedPage(int displayedPage) {
        // Stores the index only: no child is re-marked, no title resized and no redraw requested.
        currentTab = displayedPage;
    }
}
