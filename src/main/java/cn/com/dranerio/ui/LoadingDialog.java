/*
 * Dialog that shows a rotating loading image, with a tap area that dismisses it. Only the
 * constructor that takes a theme builds this content; the other two keep just the context and
 * leave the dialog's content unset.
 */
package cn.com.dranerio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.dranerio.qianyi.R;

public class LoadingDialog extends Dialog{
	public Context context;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
   }

   public LoadingDialog(Context context, boolean cancelable,
		DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
   }
 
	public LoadingDialog(Context context, int theme) {
   	    super(context, theme);
	    this.context = context;
          
	    LayoutInflater inflater = LayoutInflater.from(context);
		// Given the casts, R.layout.load must contain img_load as an ImageView and img_cancel as a
		// RelativeLayout.
		View convertView = inflater.inflate(R.layout.load, null);
		ImageView loading =(ImageView) convertView.findViewById(R.id.img_load);
		RelativeLayout cancel = (RelativeLayout) convertView
				.findViewById(R.id.img_cancel);

		RotateAnimation animation = (RotateAnimation) AnimationUtils
				.loadAnimation(context, R.anim.refresh);

		// The animation loaded from R.anim.refresh must be a RotateAnimation, or the cast above
		// fails.
		loading.setAnimation(animation);
		super.setContentView(convertView);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.this.dismiss();
			}
		});
		
	}

}
