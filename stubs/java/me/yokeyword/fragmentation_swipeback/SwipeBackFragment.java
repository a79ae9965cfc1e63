// Stand-in for Fragmentation's SwipeBackFragment (me.yokeyword.fragmentation_swipeback): a
// SupportFragment; no caller attaches the swipe gesture, so none is drawn.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {
}
