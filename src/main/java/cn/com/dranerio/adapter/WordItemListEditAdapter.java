/*
 * Backs an editable word list whose rows carry check boxes. The selection is kept as a set of
 * positions, separate from the items, and every bind sets the check box from it. No mutator here
 * notifies the list view, so the caller calls notifyDataSetChanged after changing the selection or
 * deleting.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 编辑生词列表：行带勾选框，选中的位置记在 selected 中。deleteSelected 从数据库删除选中的单词，
 * 并把它们从列表中去掉。
 */
public class WordItemListEditAdapter extends BaseAdapter {
    private Activity activity;
    private List<WordItem> words;
    /**
     * Positions, not words: the set stays correct only while the list keeps its order and length,
     * and a set never holds a position twice.
     */
    private Set<Integer> selected = new HashSet<Integer>();

    public WordItemListEditAdapter(Activity activity, List<WordItem> words) {
        this.activity = activity;
        this.words = words;
    }

    /**
     * Adds positions 0 through size minus one; on an empty list nothing is added.
     */
    public void selectAll() {
        for (int i = 0; i < words.size(); i++) {
            selected.add(i);
        }
    }

    public void clearSelection() {
        selected.clear();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void setSelected(int position, boolean checked) {
        if (checked) {
            selected.add(position);
        } else {
            // Removing a position that was never selected does nothing.
            selected.remove(position);
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void deleteSelected() {
        // 从后往前删，前面的位置不受影响
        List<Integer> positions = new ArrayList<Integer>(selected);
        // Descending order matters. With positions {1, 3}, removing 3 first leaves index 1
        // pointing at the same word. Removing 1 first would shift the word at 3 down to 2.
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            // Each word is deleted from storage before it leaves the list.
            words.get(position).delete();
            words.remove(position);
        }
        selected.clear();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class ViewHolder {
        public CheckBox check;
        public TextView word;
        public TextView exp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_worditem_edit, parent, false);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.word = (TextView) convertView.findViewById(R.id.tv_word);
            holder.exp = (TextView) convertView.findViewById(R.id.tv_exp);
            convertView.setTag(holder);
        }

        WordItem item = words.get(position);
        // Set on every bind so that a recycled row does not keep the check state of the row it
        // showed before.
        holder.check.setChecked(isSelected(position));
        holder.word.setText(item.word);
        holder.exp.setText(item.explanation);

        return convertView;
    }
}
