package cn.com.dranerio.qianyi.Fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

public abstract class BaseMainFragment extends BaseFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(savedInstanceState);
	}

	/**
	 * Called once the fragment's view exists; pages that bind their views here override it.
	 */
	public void initViews(Bundle savedInstanceState) {
	}

	/**
	 * Does nothing when the view has no txt_title child.
	 */
	public void setTitleText(String text, View view) {
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		if (title != null) {
			title.setText(text);
		}
	}

}
