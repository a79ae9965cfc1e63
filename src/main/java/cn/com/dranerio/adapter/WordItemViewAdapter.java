/*
 * Feeds a grouped word list whose entries are either title rows or word rows. Each entry's row
 * type comes from its WordItemView position field, and getView picks a layout and holder for that
 * type. Both title types use the title layout and set only its text. Any other type shows the
 * word, its explanation passed through DictTemplates.stripLeadingWord, and an icon for its
 * learning level.
 */
package cn.com.dranerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.model.WordItemView;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.DictTemplates;

import java.util.List;

/**
 * WordItemView 适配器
 */
public class WordItemViewAdapter extends BaseAdapter {

	private List<WordItemView> items;
	private Context context;

	public WordItemViewAdapter(Context context, List<WordItemView> items) {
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

	/**
	 * 有三种view: 两种标题和单词
	 */
	@Override
	public int getViewTypeCount() {
		// Android requires getItemViewType to return values from 0 to 2 when this returns 3, so
		// every entry's position field must lie in that range.
		return 3;
	}

	/**
	 * 不同的view显示方式都不同
	 **/
	@Override
	public int getItemViewType(int position) {
		WordItemView item = items.get(position);
		return item.position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WordItemView entry = items.get(position);
		int type = getItemViewType(position);

		// The list keeps recycled views apart by view type, so a non-null convertView in each
		// branch was built by that same branch and the tag cast matches.
		if(type==WordItemView.STATE_NONE){

			DateTitleViewHolder title;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.row_worditemview_title, null);
				title = new DateTitleViewHolder();
				title.title = (TextView) convertView
						.findViewById(R.id.worditem_title);
				convertView.setTag(title);
			} else {
				title = (DateTitleViewHolder) convertView.getTag();
			}
			title.title.setText(entry.text);

        }else if(type==WordItemView.STATE_SINGLE){

			DateTitleViewHolder title;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.row_worditemview_title, null);
				title = new DateTitleViewHolder();
				title.title = (TextView) convertView
						.findViewById(R.id.worditem_title);
				convertView.setTag(title);
			} else {
				title = (DateTitleViewHolder) convertView.getTag();
			}
			title.title.setText(entry.text);
        }
		else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.row_worditemview_word, null);
				holder.word = (TextView) convertView
						.findViewById(R.id.worditem_word);
				holder.exp = (TextView) convertView
						.findViewById(R.id.worditem_exp);
				holder.levelIcon = (ImageView)convertView.findViewById(R.id.iv_level);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.word.setText(entry.wordItem.word);

			WordItem item = entry.wordItem;
			// The shown text is the explanation after stripLeadingWord is applied with the word,
			// not the raw explanation.
			String exp = DictTemplates.stripLeadingWord(item.explanation, item.word);
			holder.exp.setText(exp);

			int wordLevel = entry.wordItem.wordLevel;
			// Levels 0 to 4 map to the not-learned, half-star, one-star, two-star and three-star
			// icons. Any other level leaves whatever icon the recycled row showed last.
			if(wordLevel == 0)
				holder.levelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.level_not_learn));
			else if(wordLevel == 1)
				holder.levelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.level_half_star));
			else if(wordLevel == 2)
				holder.levelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.level_one_star));
			else if(wordLevel == 3)
				holder.levelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.level_two_star));
			else if(wordLevel == 4)
				holder.levelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.level_three_star));



		}

		return convertView;
	}

	public static final class LetterTitleViewHolder {
		public TextView title;
	}

	public static final class DateTitleViewHolder {
		public TextView title;
	}

	/**
	 * Caches the three views of a word row so each is looked up only once per inflated view.
	 */
	public static final class ViewHolder {
		public TextView word;
		public TextView exp;
		public ImageView levelIcon;
	}
}
