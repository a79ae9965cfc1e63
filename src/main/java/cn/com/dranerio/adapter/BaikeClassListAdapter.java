/*
 * Lists baike classes in a ListView, one row per BaikeClassItem showing its title and how many
 * detail entries it holds. Rows are recycled through a ViewHolder kept in the view tag, and the
 * list is read live on every bind.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.RussianBaikeManager;

import java.util.List;

public class BaikeClassListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as the same list object the caller passed in, so the caller's later edits show once the
     * list is redrawn.
     */
    private List<RussianBaikeManager.BaikeClassItem> classes;

    public BaikeClassListAdapter(Context context, List<RussianBaikeManager.BaikeClassItem> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class ViewHolder {
        public TextView title;
        public TextView extent;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is assumed to have been inflated here and to carry a ViewHolder
        // tag.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_baike_class_list, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.extent = (TextView) convertView.findViewById(R.id.tvExtent);

            convertView.setTag(holder);
        }

        holder.title.setText(classes.get(position).title);
        // The second text is the detail count. For example, a class with 3 details shows "3".
        holder.extent.setText(String.format("%d", classes.get(position).details.size()));

        return convertView;
    }
}
