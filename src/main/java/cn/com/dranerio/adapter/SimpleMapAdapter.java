/*
 * Shows a list of maps in rows of one layout. For each index i, the value under key from[i] is
 * copied as text into the view with id to[i]. Rows are reused when possible and tagged with the
 * position they were last bound to.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleMapAdapter extends BaseAdapter{

    // data map
    private List<? extends Map<String, ?>> data;

    // List Row Layout support
    private int        layoutRes;
    /**
     * from and to are parallel arrays: getView walks to.length entries, so from needs at least as
     * many keys.
     */
    private String[]   from;
    private int[]      to;

    // for get layout
    private LayoutInflater inflater;

    /**
     * constructor
     */
    public SimpleMapAdapter(Context context,
                            List<? extends Map<String, ?>> data, int layoutRes,
                            String[] from, int[] to) {
        this.data  = data;
        this.layoutRes = layoutRes;
        this.from  = from;
        this.to    = to;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * bind a Map field value to a view
     */
    private void bindView(View view, Map<String, ?> dataSet, String field) {

        Object data = dataSet.get(field);
        String value = null;

        // A missing key or a null value shows as empty text; a view that is not a TextView is left
        // unchanged.
        if (data == null) {
                value = "";
        } else {
                value = data.toString();
        }

        if(view instanceof TextView){
            ((TextView) view).setText(value);
        }
    }

    /**
     * get data set field value
     * @param fieldName field name
     */
    public String getValueAt(int row, Object fieldName){
        // The field must be present with a non-null value, because its toString result is returned
        // directly with no empty-string substitute.
        Map<String, ?> d = (Map<String, ?>) getItem(row);
        return d.get(fieldName).toString();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            v = inflater.inflate(layoutRes, null);
        } else {
            v = convertView;
        }

        Map<String, ?> dataSet = data.get(position);

        final int count = to.length;

        for (int i = 0; i < count; i++) {

            final View view = v.findViewById(to[i]);
            bindView(view, dataSet, from[i]);
        }

        // The tag holds the row index last bound to this view and is replaced each time the view
        // is reused.
        v.setTag(position);

        return v;
    }


}
