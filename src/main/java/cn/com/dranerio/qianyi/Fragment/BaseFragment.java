/*
 * Empty SupportFragment subclass that BaseMainFragment and Fragment_Main extend.
 */
package cn.com.dranerio.qianyi.Fragment;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment {
}
