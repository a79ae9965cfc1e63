/*
 * Lists learning word books with each book's name and word count, recycling rows through a
 * ViewHolder kept in the row tag. getItem returns the book at a position, and item ids are just
 * positions.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.model.LearnWordBook;
import cn.com.dranerio.qianyi.R;

import java.util.List;

/**
 * 背单词词书列表：每行显示词书名称和单词数。getItem 返回 LearnWordBook。
 */
public class WordClassListAdapter extends BaseAdapter {
    private Activity activity;
    private List<LearnWordBook> books;

    public WordClassListAdapter(Activity activity, List<LearnWordBook> books) {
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
        public TextView title;
        /**
         * extent shows the word count, as bound below.
         */
        public TextView extent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // The row is inflated against parent but not attached; the list view attaches it
            // itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_word_class_list, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.extent = (TextView) convertView.findViewById(R.id.tvExtent);
            convertView.setTag(holder);
        }

        // Both lines read the same position; wordCount goes through %d, so a count of 350 shows as
        // "350".
        holder.title.setText(books.get(position).bookName);
        holder.extent.setText(String.format("%d", books.get(position).wordCount));

        return convertView;
    }
}
