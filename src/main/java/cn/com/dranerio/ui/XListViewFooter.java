/*
 * Footer for a list's load-more area, built from R.layout.xlistview_footer with a content part
 * that holds a progress bar and a hint text. hide and show collapse or restore the content's
 * height, and the bottom-margin accessors move the content. setState picks either the hint text or
 * the progress bar for one of four states.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

public class XListViewFooter extends LinearLayout {
    private Context context;
    
    //滚动到底部，上拉加载更多
    private View contentView;//view的内容部分
    private View progressBar;//等待进度条
    private TextView hintView;//文本信息
    
    public XListViewFooter(Context context) {
        super(context);
        this.init(context);
    }
    
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.init(context);
	}
    
    private void init(Context context) {
    	this.context = context;
    	
        // Inflated without a parent, so its layout params are set here to fill the width and wrap
        // the height.
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        this.addView(moreView);
        
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    //隐藏footer视图
    public void hide() {
        // The content's layout params must be LinearLayout.LayoutParams, as this cast and the
        // later ones assume. A height of 0 collapses the content until show() restores it.
        LayoutParams layoutParams = (LayoutParams)contentView.getLayoutParams();
        layoutParams.height = 0;
        contentView.setLayoutParams(layoutParams);
    }
    
    //footer视图中显示进度条，隐藏提示文字
    public void showLoading() {
        hintView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    //footer视图中显示提示文字，隐藏进度条
    public void showHint() {
        hintView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    
    //恢复footer视图，高度为WRAP_CONTENT
    public void show() {
        LayoutParams layoutParams = (LayoutParams)contentView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
    }
    
    /**
     * Values for setState; any other value is handled like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE_DATA = 3;
    
    //获取footer内容视图的底部距离
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    //设置footer内容视图的底部距离
    public void setBottomMargin(int height) {
        // Negative heights are ignored and leave the margin unchanged.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }
    
    public void setState(int state) {
        // Both views are first made INVISIBLE, which keeps their space, and then exactly one is
        // shown. showLoading and showHint use GONE instead, which frees the space.
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if(state == STATE_NO_MORE_DATA) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_nomoredata);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
