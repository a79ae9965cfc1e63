package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dranerio.model.SuggestItem;
import cn.com.dranerio.qianyi.R;

import java.util.List;

/**
 * The layout passed to the constructor must contain a TextView with id text1, because getView
 * looks the word up there.
 */
public class SuggestAdapter extends ArrayAdapter<SuggestItem> {

	private int layoutResId=0;

	public SuggestAdapter(Context context, int textViewResourceId, List<SuggestItem> objs) {
		super(context, textViewResourceId, objs);
		this.layoutResId = textViewResourceId;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {       
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					layoutResId, null);
		}

		// Get the data item for this position
		SuggestItem item = getItem(position);

		// Lookup view for data population
		TextView word = (TextView) convertView.findViewById(R.id.text1);

		// Only the word is shown; other SuggestItem fields are not bound.
		word.setText(item.word);

		return convertView;
	}


}
