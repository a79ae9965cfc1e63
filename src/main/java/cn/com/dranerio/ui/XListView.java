/*
 * Wraps ListView so that dragging past the top grows a header row and dragging past the bottom
 * raises the footer's bottom margin, both by a damped share of the finger's movement. On release,
 * a header pulled beyond its measured full height starts a refresh, and a footer pulled past
 * PULL_LOAD_MORE_DELTA starts a load. A Scroller then springs the header or footer back, driven
 * frame by frame from computeScroll. Callers must call stopRefresh or stopLoadMore when their work
 * ends, because pullRefreshing and pullLoading block further triggers until then. The list
 * installs itself as its own scroll listener to track totalItemCount and forwards every callback
 * to the caller's listener.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import cn.com.dranerio.qianyi.R;

/**
 * ListView with pull-down refresh and pull-up load more. Its own XListViewHeader is the first
 * header row (position 0) and its XListViewFooter the last row.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    //拖动时头部/底部高度与手指移动距离之比
    private static final float OFFSET_RADIO = 1.8f;
    //底部上拉超过该距离时松开加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;
    private static final int SCROLL_DURATION = 400;
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    /**
     * -1 means there is no reference point: the next touch event seeds it, and every release or
     * cancel resets it.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * Tells computeScroll whether the running Scroller value is a header height or a footer
     * margin.
     */
    private int scrollBack;
    private OnScrollListener scrollListener;
    private XListViewListener listViewListener;

    private XListViewHeader headerView;
    private View headerViewContent;
    private int headerViewHeight;
    private boolean pullRefreshing = false;

    private XListViewFooter footerView;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean isFooterReady = false;

    /**
     * Count from the last onScroll, with header and footer rows included, so totalItemCount - 1 is
     * the footer's position.
     */
    private int totalItemCount;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The overridden setOnScrollListener only stores the caller's listener, so this super call
        // is the only way for this list to receive onScroll.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerViewContent = headerView.findViewById(R.id.xlistview_header_content);
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);

        // The full header height is known only after layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Taken from the content view; this height is the threshold both for READY
                        // and for starting a refresh.
                        headerViewHeight = headerViewContent.getHeight();
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, after every header, so it stays the last row.
        if (!isFooterReady) {
            isFooterReady = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears any unfinished load so that the footer can trigger again.
            pullLoading = false;
            footerView.show();
            footerView.setState(XListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            // With pullRefreshing now false, resetHeaderHeight animates the header down to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void showNoMore() {
        pullLoading = false;
        footerView.setState(XListViewFooter.STATE_NO_MORE_DATA);
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    /**
     * Takes the caller's scroll listener; a ScrollListener also hears onTouchScroll while the
     * header or footer is dragged or springs back.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private void invokeOnScrolling() {
        if (scrollListener instanceof ScrollListener) {
            ((ScrollListener) scrollListener).onTouchScroll(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // A negative delta shrinks the header; unless a refresh is already running, the new height
        // then decides between READY and NORMAL.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (!pullRefreshing) {
            if (headerView.getVisiableHeight() > headerViewHeight) {
                headerView.setState(XListViewHeader.STATE_READY);
            } else {
                headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at its top so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header pulled no further than its full height stays as it is.
        if (pullRefreshing && height <= headerViewHeight) {
            return;
        }
        // When not refreshing, the header collapses to 0; when refreshing and pulled further, it
        // settles at full height, e.g. from 90 with a full height of 60 the scroll moves by -30.
        int finalHeight = 0;
        if (pullRefreshing && height > headerViewHeight) {
            finalHeight = headerViewHeight;
        }
        scrollBack = SCROLLBACK_HEADER;
        // The Scroller's y value stands for the height; computeScroll copies it into the header on
        // each frame.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The footer's bottom margin serves as its pull distance; onTouchEvent passes -deltaY,
        // which makes an upward drag positive.
        int height = footerView.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                footerView.setState(XListViewFooter.STATE_READY);
            } else {
                footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLLBACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the reference when the first event seen in a sequence is not ACTION_DOWN.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves down; it is divided by OFFSET_RADIO below, e.g. a 90
            // px move changes the header by 50 px.
            final float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // The header branch is checked first, and only while position 0 (the header) is the
            // first visible row.
            if (getFirstVisiblePosition() == 0
                    && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                //头部已露出或正在下拉
                updateHeaderHeight(deltaY / OFFSET_RADIO);
                invokeOnScrolling();
            } else if (getLastVisiblePosition() == totalItemCount - 1
                    && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                //底部已露出或正在上拉
                updateFooterHeight(-deltaY / OFFSET_RADIO);
            }
            break;
        // ACTION_UP, ACTION_CANCEL and any other action end the drag.
        default:
            lastY = -1;
            if (getFirstVisiblePosition() == 0) {
                //头部拉出超过完整高度时松开即刷新
                if (!pullRefreshing
                        && headerView.getVisiableHeight() > headerViewHeight) {
                    // Set before onRefresh is called, which keeps a second release from calling it
                    // again while a refresh is running.
                    pullRefreshing = true;
                    headerView.setState(XListViewHeader.STATE_LOADING);
                    if (listViewListener != null) {
                        listViewListener.onRefresh();
                    }
                }
                // Runs after the flag is set, so a header that started a refresh stays at, or
                // returns to, its full height instead of collapsing.
                resetHeaderHeight();
            } else if (getLastVisiblePosition() == totalItemCount - 1) {
                if (enablePullLoad && !pullLoading
                        && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        }
        // Every event still reaches ListView, which keeps normal scrolling, flinging and item
        // clicks working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each drawn frame applies its current value, and postInvalidate
        // asks for the next frame until the spring-back ends.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLLBACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before forwarding so that onTouchEvent can tell when the footer row is visible.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Scroll listener that also hears the header and footer being dragged.
     */
    public interface ScrollListener extends OnScrollListener {
        void onTouchScroll(View view);
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
