/*
 * Lists OldVersionData records in a ListView, each as a single title line built from the record's
 * downloadUrl, versionCode and versionName.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.model.OldVersionData;
import cn.com.dranerio.qianyi.R;

import java.util.List;

public class ImportOldDataAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept as the caller's list object; no copy is made.
     */
    List<OldVersionData> dataList;

    public ImportOldDataAdapter(Context context, List<OldVersionData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView title;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is prepared, so an invalid position throws before anything is
        // inflated.
        final OldVersionData data = this.dataList.get(position);

        ViewHolder holder = null;
        // A convertView without a tag is not reused; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_import_old_version_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        }

        // Slots are filled in order: downloadUrl for the first %s, versionCode for %d, and
        // versionName after "来自:". For example, ("a", 12, "b") gives "a 共12条 来自:b".
        String itemTitleFormat = "%s 共%d条" + " " + "来自:%s";
        holder.title.setText(String.format(itemTitleFormat, data.downloadUrl, data.versionCode, data.versionName));

        return convertView;
    }
}
