/*
 * Wraps a SupportFragment in a mutable object so one reference can be shared and replaced.
 */
package app.holder;

import me.yokeyword.fragmentation.SupportFragment;

public class FragmentHolder {
	public SupportFragment fragment;
	
	public FragmentHolder(SupportFragment fragment){
		this.fragment = fragment;
	}
}
