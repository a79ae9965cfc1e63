/*
 * Lists GrammarItem entries by title, one row_yinyi_data_item row each. A ViewHolder kept in the
 * row's tag means the title view is looked up only when a row is first inflated.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import grammar.GrammarItem;

import java.util.List;

public class YinyiDataAdapter extends BaseAdapter {

	private List<GrammarItem> items;
	private Context context;

	public YinyiDataAdapter(Context context, List<GrammarItem> items) {

		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row was inflated by this adapter in the branch below, so its tag already
		// holds the ViewHolder.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_yinyi_data_item, null);

			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}

		// Each bind overwrites the title, so a reused row does not keep the previous item's text.
		holder.title.setText(items.get(position).title);

		return convertView;
	}

    public final static class ViewHolder {
		public TextView title;
	}

}
