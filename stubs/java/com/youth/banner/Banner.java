// Stand-in for banner's Banner view (com.youth.banner): the served 2.2.2 lacks update(List); this
// view shows the first of the image URLs it is given through Universal Image Loader.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView image;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void update(List<?> imageUrls) {
        if (!imageUrls.isEmpty() && ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().displayImage(String.valueOf(imageUrls.get(0)), image);
    }
}
