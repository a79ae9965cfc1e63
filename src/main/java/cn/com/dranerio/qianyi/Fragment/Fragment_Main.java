/*
 * Hosts the four tab pages under a bottom bar and exits the activity on a quick second back press.
 * On first creation it builds the pages and loads them all into fragment_container; after a
 * restore it reuses the saved ones. Choosing a tab swaps which page is shown, reselecting posts
 * the tab position on EventBus as an IntHolder, and any fragment that arrives on EventBus in a
 * FragmentHolder is started from here.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.holder.FragmentHolder;
import app.holder.IntHolder;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.BottomBar;
import cn.com.dranerio.ui.BottomBarTab;

import com.hjq.toast.ToastUtils;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Fragment_Main extends BaseFragment {

	/**
	 * Tab indices; they must match the order of the addItem calls in initBottomBar, since a tab's
	 * position indexes fragments directly.
	 */
	public static final int TAB_MSG = 0;
	public static final int TAB_TRANSLATE = 1;
	public static final int TAB_WORDBOOK = 2;
	public static final int TAB_PROFILE = 3;
	private static final long backPressInterval = 2000L;

	/**
	 * Starts at 0, so the first press is always far outside the window and only shows the toast.
	 */
	private long lastBackPressTime = 0;

	private BottomBar bottomBar;

	private SupportFragment[] fragments = new SupportFragment[4];

	private void initBottomBar(View view) {

		// This runs on every onCreateView and is paired with EventBus.getDefault().unregister(this) in
		// onDestroyView, so the pair follows the view's lifetime.
		EventBus.getDefault().register(this);

		bottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
		bottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.tab_weixin, "查单词"))
				.addItem(new BottomBarTab(_mActivity, R.drawable.tab_contact_list, "整句翻译"))
				.addItem(new BottomBarTab(_mActivity, R.drawable.tab_find, "生词本"))
				.addItem(new BottomBarTab(_mActivity, R.drawable.tab_profile, "我的"));

		bottomBar.setOnTabSelectedListener(new BottomBar.TabSelectedListener() {
			@Override
			public void onTabSelected(int position, int prePosition) {
				// Shows the chosen page and hides the former one; positions index fragments
				// directly, so the bar must not hold more than four tabs.
				showHideFragment(fragments[position], fragments[prePosition]);
			}

			@Override
			public void onTabUnselected(int position) {

			}

			@Override
			public void onTabReselected(int position) {
				// 通知子页面 BottomBar 被再次点击
				EventBus.getDefault().post(new IntHolder(position));
			}
		});

	}

	public static Fragment_Main newInstance() {

		Bundle args = new Bundle();

		Fragment_Main fragment = new Fragment_Main();
		fragment.setArguments(args);

		return fragment;
	}

	// 两次返回间隔小于 backPressInterval 时退出
	@Override
	public boolean onBackPressedSupport() {
		// For example, presses 1500 ms apart reach _mActivity.finish(); presses 2500 ms apart only show
		// the toast again and restart the window.
		if (System.currentTimeMillis() - lastBackPressTime < backPressInterval)
			_mActivity.finish();
		else {
			lastBackPressTime = System.currentTimeMillis();
			ToastUtils.show("再按一次退出");
		}
		// Returning true consumes every back press, so leaving happens only through the finish
		// call above.
		return true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		// New page instances are made only on first creation. On restore, none are made here; all
		// four entries come from findChildFragment by class.
		if (savedInstanceState == null) {
			fragments[TAB_MSG] = Fragment_Msg.newInstance();
			fragments[TAB_TRANSLATE] = Fragment_Translate.newInstance();
			fragments[TAB_WORDBOOK] = Fragment_Wordbook.newInstance();
			fragments[TAB_PROFILE] = Fragment_Profile.getInstance();

			// Loads all four pages into fragment_container at once and shows TAB_MSG; the rest
			// stay hidden until chosen on the bar.
			loadMultipleRootFragment(R.id.fragment_container, TAB_MSG, fragments[TAB_MSG], fragments[TAB_TRANSLATE],
					fragments[TAB_WORDBOOK], fragments[TAB_PROFILE]);
		} else {
			fragments[TAB_MSG] = findChildFragment(Fragment_Msg.class);
			fragments[TAB_TRANSLATE] = findChildFragment(Fragment_Translate.class);
			fragments[TAB_WORDBOOK] = findChildFragment(Fragment_Wordbook.class);
			fragments[TAB_PROFILE] = findChildFragment(Fragment_Profile.class);
		}

		// Runs after the array is filled because the tab listener reads it.
		initBottomBar(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Each FragmentHolder posted on the default EventBus while registered lands here, and its
	 * fragment is started on top of this tab host; with no threadMode it runs on the posting
	 * thread.
	 */
	@Subscribe
	public void startBrother(FragmentHolder holder) {
		start(holder.fragment);
	}
}
