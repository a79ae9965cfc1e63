/*
 * Pull-to-refresh header whose inner container starts at height 0 and grows through
 * setVisiableHeight; bottom gravity keeps the content against the lower edge as the height grows.
 * setState moves between normal, ready and loading. It flips an arrow with rotation animations and
 * shows the progress bar and hint text that match the state.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

public class XListViewHeader extends LinearLayout {

    /**
     * 构造函数
     * @param context 调用该view的上下文
     */
    public XListViewHeader(Context context) {
    	super(context);
    	init(context);
    }
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	    init(context);
	}
    
    //头部内容布局
    private LinearLayout container;
    //标识可拉动的状态：正常、松开可刷新、拉动时显示的动画
    private ImageView arrowImage;
    private TextView hintView;//文本信息
    
    //设置header时旋转箭头的时长
    private final int rotateDuration = 180;
    
    private ProgressBar progressBar;
    
    //箭头旋转动画
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    
    //当前状态：normal、ready、refreshing
    private int state = STATE_NORMAL;
    
    private void init(Context context) {
        //初始化高度为0，下拉刷新时显示该视图
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Inflated without a parent and added with height 0, so nothing shows until the height is
        // raised.
        container = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        this.addView(container, lp);
        
        this.setGravity(Gravity.BOTTOM);

        // Searched from this view after addView, so the ids inside the inflated container are
        // found.
        arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
        hintView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

        //设置箭头旋转效果为向上旋转
        rotateUpAnimation = new RotateAnimation(0, -180, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotates about the arrow's own center. Fill-after keeps the final angle, so the arrow
        // stays flipped after the animation ends.
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        
        //设置箭头旋转效果为向下旋转
        rotateDownAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Reverses the upward rotation, from -180 back to 0.
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }
    
    /**
     * 获取当前视图的高度
     */
    public int getVisiableHeight() {
        // Returns the container's laid-out height, which can lag behind a value just set by
        // setVisiableHeight until the next layout pass.
        return container.getHeight();
    }
    
    /** 三种状态：正常、松开可刷新、正在刷新*/
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    
    public void setState(int state) {
        // Because of this return, repeated calls with the same state never restart the arrow
        // animation.
        if (state == this.state) return ;//如果要设置的状态正在使用中，直接退出
        
        // Entering loading hides the arrow and stops its rotation; any other state shows the arrow
        // and hides the progress bar.
        if (state == STATE_LOADING) {//显示进度条
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {//显示箭头图片
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        
        switch(state) {
        case STATE_NORMAL:
            // Example: READY to NORMAL plays the downward rotation, LOADING to NORMAL clears the
            // animation so the arrow is drawn unrotated, and NORMAL to NORMAL never gets here.
            if (this.state == STATE_READY) {//如果从松开状态转变为标准状态，需要箭头向下旋转
                arrowImage.startAnimation(rotateDownAnimation);
            }
            if (this.state == STATE_LOADING) {//如果从正在刷新状态转变为标准状态，需要清除动画
                arrowImage.clearAnimation();
            }
            hintView.setText(R.string.xlistview_header_hint_normal);//设置文本
            break;
        case STATE_READY:
            if (this.state != STATE_READY) {//如果是从其他状态转变为松开可刷新，需要箭头向上旋转
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
                hintView.setText(R.string.xlistview_header_hint_ready);//设置文本
            }
            break;
        case STATE_LOADING:
            hintView.setText(R.string.xlistview_header_hint_loading);//设置文本
            break;
        }
        
        // Stored last, because the switch above compares against the previous state.
        this.state = state;//设置当前状态
    }
    
    public void setVisiableHeight(int visiableHeight) {
    	int vh = visiableHeight;
    	
        // Negative values are clamped; for example, -15 sets a height of 0.
        if (vh < 0) vh = 0;
        
        LayoutParams lp = (LayoutParams)container.getLayoutParams();
        lp.height = vh;
        container.setLayoutParams(lp);
    }
}
