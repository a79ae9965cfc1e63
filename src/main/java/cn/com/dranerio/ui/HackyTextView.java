/*
 * A TextView subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for dictionary texts with clickable word spans.
 */
public class HackyTextView extends TextView {

    public HackyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
