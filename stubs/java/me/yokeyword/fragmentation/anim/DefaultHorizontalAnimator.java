// Stand-in for Fragmentation's DefaultHorizontalAnimator (me.yokeyword.fragmentation.anim): going
// back slides the page out to the right with the framework's own animations.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
