/*
 * A vertical index bar of '#' and A to Z, drawn at a fixed 15dp spacing. A touch's Y position
 * picks a letter, which is shown in the TextView, and the ListView jumps to that letter's section.
 * setListView and setTextView must both be called before the first touch. The list's adapter must
 * be a HeaderViewListAdapter that wraps a SectionIndexer.
 */
package cn.com.dranerio.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dranerio.ui.Utils;
import cn.com.dranerio.qianyi.R;

public class SideBar extends View {

	private char[] letters;
	private TextView textView;
	private ListView listView;
	private SectionIndexer sectionIndexer = null;
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	private int itemHeight = Utils.dpToPx(getContext(), 15);

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLetters();
	}

	public SideBar(Context context) {
		super(context);

		initLetters();
	}

	private void initLetters() {
		letters = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z' };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.gray));
		paint.setTextSize(Utils.dpToPx(getContext(), 12));
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);

		float widthCenter = getMeasuredWidth() / 2;

		for (int i = 0; i < letters.length; i++) {
			// The baseline of letter i sits at (i + 1) * itemHeight, so each letter fills the band
			// above its baseline.
			canvas.drawText(String.valueOf(letters[i]), widthCenter, itemHeight
					+ (i * itemHeight), paint);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int i = (int) event.getY();
		// With itemHeight 45px, y = 100 gives idx 2, which is 'B'; the clamping below sends
		// touches above or below the bar to '#' or 'Z'.
		int idx = i / itemHeight;

		if (idx >= letters.length) {
			idx = letters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			textView.setVisibility(VISIBLE);
			textView.setText("" + letters[idx]);
			// The indexer is looked up once on the first touch and kept, so a later change of
			// adapter is not picked up.
			if (sectionIndexer == null) {
				sectionIndexer = (SectionIndexer) ((HeaderViewListAdapter) listView
						.getAdapter()).getWrappedAdapter();
			}
			// The char is widened to its code, so 'A' passes 65 rather than a section index from 0
			// to 26.
			int position = sectionIndexer.getPositionForSection(letters[idx]);
			// With no matching section the selection stays where it is, but the touch is still
			// consumed.
			if (position == -1) {
				return true;
			}
			listView.setSelection(position);
		} else {
			// Any action other than down or move, such as up or cancel, hides the letter popup.
			textView.setVisibility(INVISIBLE);
		}
		// Always returning true keeps the move and up events of the gesture coming here.
		return true;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
}
