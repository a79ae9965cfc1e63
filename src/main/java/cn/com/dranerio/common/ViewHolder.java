/*
 * Caches child views per row in a SparseArray kept as the row's tag, so findViewById runs once per
 * id for each row.
 */
package cn.com.dranerio.common;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once and keeps them in the row view's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static View get(View view, int id) {
        // The row's tag must be unset or this SparseArray; any other tag makes the cast fail.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }
}
