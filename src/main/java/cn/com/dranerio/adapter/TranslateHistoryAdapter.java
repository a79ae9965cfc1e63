/*
 * Binds each history item to one row, reusing the recycled row when the list offers one and
 * inflating the history row layout otherwise; ArrayAdapter holds the list itself.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dranerio.model.TranslateHistoryItem;
import cn.com.dranerio.qianyi.R;

import java.util.List;

/**
 * Rows of the translation history: the source sentence over its translation.
 */
public class TranslateHistoryAdapter extends ArrayAdapter<TranslateHistoryItem> {

	public TranslateHistoryAdapter(Context context, List<TranslateHistoryItem> objs) {
		super(context, R.layout.row_translate_history, objs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.row_translate_history, null);
		}

		// Both text views are looked up again on every bind, because no holder is cached in the
		// row's tag.
		TranslateHistoryItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_source)).setText(item.source);
		((TextView) convertView.findViewById(R.id.tv_dest)).setText(item.destination);

		return convertView;
	}

}
