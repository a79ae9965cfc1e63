package cn.com.dranerio.qianyi.Fragment;

import android.view.View;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

public abstract class BaseMainFragment extends BaseFragment {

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
