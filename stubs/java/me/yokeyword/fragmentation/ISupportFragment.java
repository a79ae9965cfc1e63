// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): the type the fragment
// helpers of SupportActivity / SupportFragment take; a() is the back-press handler.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    boolean a();
}
