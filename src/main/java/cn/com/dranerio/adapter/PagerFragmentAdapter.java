/*
 * Serves a fixed list of fragments to a pager by index. The page count equals the list size, and
 * each page title is the fragment's simple class name.
 */
package cn.com.dranerio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public PagerFragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;

	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getClass().getSimpleName();
	}

}
