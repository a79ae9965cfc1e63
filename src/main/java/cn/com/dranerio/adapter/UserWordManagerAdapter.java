/*
 * Shows the user's dictionary words and passes option-button clicks to the caller's Handler
 * instead of acting on them. Rows are recycled through a ViewHolder kept in the row's tag. The
 * click listener is attached only once, when a row is first inflated, and sends the position
 * stored on the button at bind time.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dranerio.model.UserDictionaryWord;
import cn.com.dranerio.qianyi.R;

import java.util.List;

/**
 * Rows of the user's dictionary words: the word, its explanation and an options button that sends
 * MESSAGE_OPTION_CLICK with the row position in arg1.
 */
public class UserWordManagerAdapter extends BaseAdapter {
    /**
     * Value of Message.what for an option click; the receiver reads the row position from arg1.
     */
    public static final int MESSAGE_OPTION_CLICK = 1;

    private Context context;
    private List<UserDictionaryWord> words;
    private Handler handler;

    public UserWordManagerAdapter(Context context, List<UserDictionaryWord> words, Handler handler) {
        this.context = context;
        this.words = words;
        this.handler = handler;
    }

    public static final class ViewHolder {
        public TextView wordText;
        public TextView expText;
        public Button optionButton;
    };

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row always carries the holder set below, because the tag is set every
            // time a row is inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_user_word, null);

            holder.wordText = (TextView) convertView.findViewById(R.id.tv_word);
            holder.expText = (TextView) convertView.findViewById(R.id.tv_exp);
            holder.optionButton = (Button) convertView.findViewById(R.id.btn_option);
            // The position is read from the tag at click time, so a recycled row sends its current one.
            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_OPTION_CLICK;
                    msg.arg1 = (Integer) v.getTag();
                    handler.sendMessage(msg);
                }
            });

            convertView.setTag(holder);
        }

        UserDictionaryWord word = words.get(position);
        holder.wordText.setText(word.word);
        holder.expText.setText(word.explanation);
        // Must run on every bind, for new and recycled rows alike, so the listener's getTag never
        // returns a stale or missing position.
        holder.optionButton.setTag(position);

        return convertView;
    }
}
