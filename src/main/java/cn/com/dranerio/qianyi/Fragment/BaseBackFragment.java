/*
 * Base for pages that close by swipe; setupBackToolbar gives a toolbar a back arrow whose tap runs
 * the host activity's back handling.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.com.dranerio.qianyi.R;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * 处理返回逻辑的Fragment基类
 */
public class BaseBackFragment extends SwipeBackFragment {

	protected void setupBackToolbar(Toolbar toolbar) {
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_mActivity.onBackPressed();
			}
		});
	}

}
