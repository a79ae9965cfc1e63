/*
 * Lists VarRecord entries as rows of the dict_item layout, each showing the record's value, label
 * and group text, with a SwitchView that turns the entry on or off. Toggling the switch passes the
 * record's name and the new state to the application object, then shows a short toast naming the
 * record's value as enabled or disabled.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.store.VarRecord;
import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.SwitchView;

import java.util.List;

public class DictAdapter extends ArrayAdapter<VarRecord> {
	private QianyiApplication app;
	private Context context;

	public DictAdapter(Context context, QianyiApplication app, List<VarRecord> objs) {
        super(context, R.layout.dict_item, objs);
	    this.app = app;
        this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dict_item, null);
		}

		// Get the data item for this position
		VarRecord item = getItem(position);

		TextView dictName = (TextView) convertView.findViewById(R.id.dictName);
		dictName.setText(item.getValue());

		TextView dictFilePath = (TextView) convertView.findViewById(R.id.item_content_sub);
		dictFilePath.setText(item.getLabel());

		TextView item_detail = (TextView) convertView.findViewById(R.id.item_detail);
		item_detail.setText(item.getGroup());
		
		final SwitchView switchView = (SwitchView)convertView.findViewById(R.id.switchview);

		// Row 0 keeps the space of its switch but hides it, so the first entry cannot be toggled
		// here. Every other row sets it visible again, which a recycled view needs if it was last
		// shown as row 0.
		if(position==0){
			switchView.setVisibility(View.INVISIBLE);
		}else{
			switchView.setVisibility(View.VISIBLE);
		}

		switchView.setSwitchStatus(item.isEnabled());
		// The listener reads the record back from this tag when the switch changes, so it acts on
		// the record bound to the view at that moment.
		switchView.setTag(item);
		switchView.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean enable) {
				VarRecord item = (VarRecord)switchView.getTag();
                app.setDictEnabled(item.getName(), enable);
                if(enable)
                    Toast.makeText(context, "词库["+item.getValue()+"] 已启用!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "词库["+item.getValue()+"] 已禁用!", Toast.LENGTH_SHORT).show();
			}
		});

		return convertView;
	}


}
