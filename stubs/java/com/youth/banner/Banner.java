// Stand-in for banner's Banner view (com.youth.banner): the served 2.2.2 lacks update(List); this
// view shows the image URLs it is given one at a time through Universal Image Loader, moves on to
// the next every few seconds, and tells its listener the index of the one shown when tapped.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final long DELAY_MILLIS = 3000;
    private final ImageView image;
    private final List<Object> imageUrls = new ArrayList<>();
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % imageUrls.size());
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void update(List<?> imageUrls) {
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        if (!imageUrls.isEmpty())
            show(0);
    }

    private void show(int position) {
        current = position;
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().displayImage(String.valueOf(imageUrls.get(position)), image);
        removeCallbacks(next);
        if (imageUrls.size() > 1)
            postDelayed(next, DELAY_MILLIS);
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageUrls.isEmpty())
                    listener.OnBannerClick(current);
            }
        });
        return this;
    }
}
