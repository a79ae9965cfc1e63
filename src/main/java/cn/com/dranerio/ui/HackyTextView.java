package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for dictionary texts with clickable word spans.
 */
public class HackyTextView extends TextView {

    public HackyTextView(Context context) {
        super(context);
    }

    public HackyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
