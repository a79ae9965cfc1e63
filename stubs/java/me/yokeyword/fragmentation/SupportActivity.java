// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity
// that loads the root fragment, offers back presses to the top fragment first and gives the
// animator started fragments use. Work is done by the real FragmentManager.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    public void loadRootFragment(int containerId, ISupportFragment root) {
        Fragment f = (Fragment) root;
        getSupportFragmentManager().beginTransaction().add(containerId, f, f.getClass().getName()).commit();
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** The top fragment (its children first) may take the press; else the back stack pops or the activity finishes. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = SupportFragment.top(fm);
        if (top != null && top.back()) return;
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else finish();
    }
}
