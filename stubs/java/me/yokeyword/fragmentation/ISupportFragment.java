// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): the type the fragment
// helpers of SupportActivity / SupportFragment take; onBackPressedSupport() is the back-press handler.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    boolean onBackPressedSupport();
}
