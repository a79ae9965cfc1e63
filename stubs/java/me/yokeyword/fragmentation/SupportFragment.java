// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): an androidx Fragment
// that adds child roots, shows/hides children, finds a child by class, starts a fragment over
// itself with a back-stack entry, handles back presses and calls onLazyInitView(Bundle) once when
// first shown. Work is done by the real FragmentManager.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    /** The host activity. */
    protected FragmentActivity _mActivity;
    private boolean created, lazyDone;
    private Bundle lazyState;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _mActivity = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        lazyState = savedInstanceState;
        lazy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) lazy();
    }

    /** Runs onLazyInitView() once when this fragment and all its parents are shown, then lets shown children do the same. */
    private void lazy() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) if (f.isHidden()) return;
        if (created && !lazyDone) {
            lazyDone = true;
            onLazyInitView(lazyState);
        }
        for (Fragment c : getChildFragmentManager().getFragments())
            if (c instanceof SupportFragment) ((SupportFragment) c).lazy();
    }

    /** Lazy initialisation, called once on the first show. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Back press; true when handled. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The shown child takes the press first, then this fragment's child back stack, then onBackPressedSupport(). */
    boolean back() {
        FragmentManager cfm = getChildFragmentManager();
        SupportFragment c = top(cfm);
        if (c != null && c.back()) return true;
        if (cfm.getBackStackEntryCount() > 0) {
            cfm.popBackStack();
            return true;
        }
        return onBackPressedSupport();
    }

    static SupportFragment top(FragmentManager fm) {
        List<Fragment> fs = fm.getFragments();
        for (int i = fs.size() - 1; i >= 0; i--) {
            Fragment f = fs.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) return (SupportFragment) f;
        }
        return null;
    }

    /** Adds the child roots into containerId and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            t.add(containerId, f, f.getClass().getName());
            if (i != showPosition) t.hide(f);
        }
        t.commit();
    }

    /** Shows the child show and hides hide, unless it is show. */
    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction().show((Fragment) show);
        if (hide != show) t.hide((Fragment) hide);
        t.commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Starts a fragment in this fragment's container over it; back pops it. */
    public void start(ISupportFragment toFragment) {
        Fragment f = (Fragment) toFragment;
        FragmentAnimator a = _mActivity instanceof SupportActivity ? ((SupportActivity) _mActivity).onCreateFragmentAnimator() : new DefaultHorizontalAnimator();
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(a.enter, a.exit, a.popEnter, a.popExit)
                .add(getId(), f, f.getClass().getName())
                .hide(this)
                .addToBackStack(f.getClass().getName())
                .commit();
    }
}
