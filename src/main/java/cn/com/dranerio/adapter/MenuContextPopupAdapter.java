/*
 * Supplies MenuPopup.MenuItem entries to a popup list, one text row per item showing its label.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.popup.MenuPopup;
import cn.com.dranerio.qianyi.R;

import java.util.List;

public class MenuContextPopupAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept as the caller's list object, so the caller's changes appear once the list is redrawn.
     */
    List<MenuPopup.MenuItem> items;

    public MenuContextPopupAdapter(Context context, List<MenuPopup.MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a click is mapped back to its item through getItem.
        return position;
    }

    public static final class ViewHolder {
        public TextView title;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A convertView without a tag is not reused; a fresh row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_wordbook_context_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        }

        holder.title.setText(this.items.get(position).label);

        return convertView;
    }
}
