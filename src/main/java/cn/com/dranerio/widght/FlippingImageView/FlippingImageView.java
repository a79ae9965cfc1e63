/*
 * An ImageView that spins endlessly around its vertical axis, one turn per second. It spins only
 * while attached, visible and laid out with a nonzero width. Attach, size and visibility changes
 * start it, while detach or hiding stops it. The flipping flag keeps a second animation from being
 * created while one is set.
 */
package cn.com.dranerio.widght.FlippingImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class FlippingImageView extends ImageView {

	private RotateAnimation animation;
	private boolean flipping;

	public FlippingImageView(Context context) {
		super(context);
	}

	public FlippingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlippingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void stopFlipping() {
		if (flipping == true) {
			flipping = false;
			setAnimation(null);
			this.animation = null;
		}
	}

	/**
	 * Width must be positive because the pivot comes from the size; a 80x40 view rotates about
	 * (40, 20).
	 */
	private void startFlipping() {
		if (flipping == false && getWidth() > 0
				&& getVisibility() == View.VISIBLE) {
			flipping = true;

			this.animation = new RotateAnimation(getWidth() / 2f,
					getHeight() / 2f, RotateAnimation.Mode.Y);
			animation.setDuration(1000);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.RESTART);
			setAnimation(animation);
		}
	}

	/**
	 * Restarts the stored animation only while the view still counts as flipping.
	 */
	public void resumeFlipping() {
		if (flipping == true) {
			super.startAnimation(animation);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		startFlipping();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopFlipping();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Layout usually gives the first nonzero size after attach, so spinning starts here rather
		// than in onAttachedToWindow.
		if (w > 0)
			startFlipping();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// changedView may be an ancestor; any state other than INVISIBLE or GONE is taken as
		// visible.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			stopFlipping();
		} else {
			startFlipping();
		}
	}

}
