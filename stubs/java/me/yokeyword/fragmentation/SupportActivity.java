// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity
// that loads the root fragment (x), offers back presses to the top fragment first (a) and gives
// the animator started fragments use (c). Work is done by the real FragmentManager.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    public FragmentAnimator c() {
        return new DefaultHorizontalAnimator();
    }

    public void x(int containerId, ISupportFragment root) {
        Fragment f = (Fragment) root;
        getSupportFragmentManager().beginTransaction().add(containerId, f, f.getClass().getName()).commit();
    }

    @Override
    public void onBackPressed() {
        a();
    }

    /** The top fragment (its children first) may take the press; else the back stack pops or the activity finishes. */
    public void a() {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = SupportFragment.top(fm);
        if (top != null && top.back()) return;
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else finish();
    }
}
