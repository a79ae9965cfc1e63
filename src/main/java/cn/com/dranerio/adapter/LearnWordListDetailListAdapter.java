/*
 * Shows a word-learning list in which each row holds a WordLearnItem's word, optionally its
 * explanation, a speak icon and a star icon for its learning level. Both texts pass through
 * convertMarkup before Html.fromHtml. Speak taps are posted to the supplied Handler as MSG_TOAST,
 * carrying the row's word.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.model.WordLearnItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;

import java.util.List;

public class LearnWordListDetailListAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<WordLearnItem> items;
    private int level;
    /**
     * Read only in getView, so rows already on screen keep their text until they are bound again.
     */
    private boolean showChinese = true; // 是否显示中文

    public LearnWordListDetailListAdapter(Context context, Handler handler, List<WordLearnItem> details, int level) {
        this.context = context;
        this.handler = handler;
        this.items = details;
        this.level = level;
    }

    /**
     * Turns <b> into a red bold font tag and newlines into <br>, so that line breaks survive
     * Html.fromHtml.
     */
    private String convertMarkup(String ruText) {
        String res = ruText.replace("<b>", "<font COLOR=\"#ff0909\" WEIGHT=\"bold\">");
        res = res.replace("</b>", "</font>");
        return res.replace("\n", "<br>");
    }

    public static final class ViewHolder {
        public TextView ruText;
        public TextView chsText;
        public ImageView bookmarkIcon;
        public ImageView speakIcon;
        public ImageView levelIcon;
    };

    public void setShowChinese(boolean showChinese) {
        this.showChinese = showChinese;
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
        // A non-null convertView is assumed to carry this adapter's ViewHolder tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_learnwordlist_detail_list, null);

            holder.ruText = (TextView) convertView.findViewById(R.id.tv_ru);
            holder.chsText = (TextView) convertView.findViewById(R.id.tv_chs);
            holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.iv_bookmark);
            holder.speakIcon = (ImageView) convertView.findViewById(R.id.ivSpeak);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            // The tag is read at click time and is reset to the current item's word on every bind,
            // so a recycled row sends the right word.
            holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = WordQueryActivity.MSG_TOAST;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });

            convertView.setTag(holder);
        }

        WordLearnItem currentItem = items.get(position);

        holder.ruText.setText(Html.fromHtml(convertMarkup(currentItem.word)), TextView.BufferType.SPANNABLE);

        // 是否显示中文提示
        if (showChinese) {
            holder.chsText.setText(Html.fromHtml(convertMarkup(currentItem.explanation)), TextView.BufferType.SPANNABLE);
        } else {
            // Blanked rather than hidden; clearing it on each bind keeps a recycled row from
            // showing a previous explanation.
            holder.chsText.setText("");
        }

        // The bookmark icon is hidden on every row.
        holder.bookmarkIcon.setVisibility(View.GONE);

        holder.speakIcon.setTag(currentItem.word);


        // Levels 0 to 4 map to not learned, half star, then one, two and three stars. Any other
        // value leaves the icon untouched, so a recycled row keeps the previous item's icon.
        int nLevel = currentItem.wordLevel;
        if (nLevel == 0) {
            holder.levelIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.level_not_learn));
        } else if (nLevel == 1) {
            holder.levelIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.level_half_star));
        } else if (nLevel == 2) {
            holder.levelIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.level_one_star));
        } else if (nLevel == 3) {
            holder.levelIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.level_two_star));
        } else if (nLevel == 4) {
            holder.levelIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.level_three_star));
        }

        return convertView;
    }
}
