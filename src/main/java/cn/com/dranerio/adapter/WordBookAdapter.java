/*
 * Shows the word-book groups, one row each, with the name, the word count and a default mark that
 * appears only for the default book. Rows are recycled through a ViewHolder in the row's tag. The
 * adapter keeps the list it was given, so changes the caller makes to that list appear after
 * notifyDataSetChanged.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.qianyi.R;

import java.util.List;

/**
 * 生词本分组列表：每行显示分组名称、单词数，默认分组带"默认"标记。getItem 返回 WordBook。
 */
public class WordBookAdapter extends BaseAdapter {
    private Activity activity;
    private List<WordBook> books;

    public WordBookAdapter(Activity activity, List<WordBook> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class ViewHolder {
        public TextView name;
        public TextView count;
        public TextView defaultMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Inflating against parent without attaching gives the row layout parameters from the
            // list, and the list view attaches the row itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_wordbook, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_bookname);
            holder.count = (TextView) convertView.findViewById(R.id.tv_wordcount);
            holder.defaultMark = (TextView) convertView.findViewById(R.id.tv_default);
            convertView.setTag(holder);
        }

        WordBook book = books.get(position);
        holder.name.setText(book.bookName);
        // wordCount goes through %d, so it must be an integer type; a count of 12 shows as "12".
        holder.count.setText(String.format("%d", book.wordCount));
        // Any defaultBook above zero counts as the default; zero or a negative value hides the
        // mark and frees its space, as GONE does.
        holder.defaultMark.setVisibility(book.defaultBook > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
