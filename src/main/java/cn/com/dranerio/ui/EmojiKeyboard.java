/*
 * Inserts emoji tokens into an EditText from a panel of buttons that already exist in the host
 * layout. The first show() wires the panel lazily: initViews finds the panel layout, gives each
 * button a numeric code tag and makes this object the shared click listener. A click either hides
 * the panel (code 9007) or writes a "[em:N:]" token at the current selection of whichever EditText
 * setEditText last set.
 */
package cn.com.dranerio.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiKeyboard implements View.OnClickListener {
	private Context context;
	private Activity activity;
	
	//私有tag类
	private class EmojiTag {
		public EmojiTag(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		private int code;
	}
	
	private boolean visible = false;
	private EditText editText;
	
	private LinearLayout keyboardLayout;
	private View rootView;
	/**
	 * Null until the first show(); show() uses that null check to decide that the buttons still
	 * need binding.
	 */
	private List<View> emojiViews;
	
	public EmojiKeyboard(Activity activity, View rootView, Context context, EditText editText) {
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		
		this.rootView = rootView;
	}
	
	/**
	 * Looks the id up in rootView if one was given, else in the activity. Ids that resolve to no
	 * view are skipped without error, so the layout may hold fewer buttons. Expects emojiViews to
	 * be created already.
	 */
	private void bindButton(int id, int code) {
		View v;
		if (rootView != null)
			v = rootView.findViewById(id);
		else if (activity != null)
			v = activity.findViewById(id);
		else
			v = null;
		
		EmojiTag tag;
		if (v != null) {
			tag = new EmojiTag(code);
			v.setTag(tag);
			v.setOnClickListener(this);
			
			emojiViews.add(v);
		}
	}
	
	private void initViews() {
		// keyboardLayout is assigned only here, so toggle() does nothing until show() has run
		// once.
		keyboardLayout = (LinearLayout)activity.findViewById(R.id.emojiKeyboard);
		
		emojiViews = new ArrayList<View>();
		bindButton(R.id.btn_emoji1, 1);
		bindButton(R.id.btn_emoji2, 2);
		bindButton(R.id.btn_emoji3, 3);
		bindButton(R.id.btn_emoji4, 4);
		bindButton(R.id.btn_emoji5, 5);
		bindButton(R.id.btn_emoji6, 6);
		bindButton(R.id.btn_emoji7, 7);
		bindButton(R.id.btn_emoji8, 8);
		bindButton(R.id.btn_emoji9, 9);
		bindButton(R.id.btn_emoji10, 10);
		bindButton(R.id.btn_emoji11, 11);
		bindButton(R.id.btn_emoji12, 12);
		bindButton(R.id.btn_emoji13, 13);
		bindButton(R.id.btn_emoji14, 14);
		bindButton(R.id.btn_emoji15, 15);
		bindButton(R.id.btn_emoji16, 16);
		bindButton(R.id.btn_emoji17, 17);
		bindButton(R.id.btn_emoji18, 18);
		bindButton(R.id.btn_emoji19, 19);
		bindButton(R.id.btn_emoji20, 20);
		bindButton(R.id.btn_emoji21, 21);
		bindButton(R.id.btn_emoji22, 22);
		bindButton(R.id.btn_emoji23, 23);
		bindButton(R.id.btn_emoji24, 24);
		bindButton(R.id.btn_emoji25, 25);
		bindButton(R.id.btn_emoji26, 26);
		bindButton(R.id.btn_emoji27, 27);
		bindButton(R.id.btn_emoji28, 28);
		bindButton(R.id.btn_emoji29, 29);
		bindButton(R.id.btn_emoji30, 30);
		
		bindButton(R.id.btn_keybd_hide_emoji, 9007);//隐藏键盘
	}
	
	public void hide() {
		if (keyboardLayout != null && keyboardLayout.getVisibility() == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
		}
	}
	
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
	public void show() {
		if (emojiViews == null)
			initViews();
		
		if (keyboardLayout != null && keyboardLayout.getVisibility() == View.GONE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
	}
	
	//切换键盘显示状态
	public void toggle() {
		if (keyboardLayout != null) {
			if (keyboardLayout.getVisibility() == View.GONE) {
				//如果没有显示，设置其显示
				show();
			}
			else {
				hide();
			}
		}
	}

	@Override
	public void onClick(View v) {
		EmojiTag tag = (EmojiTag) v.getTag();
		int code = tag.getCode();
		
		// 9007 is the hide button's code from initViews; it inserts nothing.
		if (code == 9007) {
			//直接隐藏键盘
			hide();
			return ;
		}
		
		// Code 3 gives the 7-character token "[em:3:]", and code 12 gives the 8-character
		// "[em:12:]".
		String word = String.format("[em:%d:]", code);
		
		//处理编辑框
		String editString;
		int start;
		int end;
		
		editString = editText.getText().toString();
		start = editText.getSelectionStart();
		end = editText.getSelectionEnd();
		
		// A selected range is replaced by the token. Otherwise the token goes in at the caret, and
		// at position 0 it is simply prepended. Example: "ab" with the caret at 1 and code 3
		// becomes "a[em:3:]b".
		if (end > start)
			editString = editString.substring(0, start) + word + editString.substring(end);
		else if (start > 0) {
			editString = editString.substring(0, start) + word + editString.substring(start);
		} else {
			editString = editString.substring(start);
			editString = word + editString;
		}
		// The whole text is replaced, so the caret is then placed explicitly; in the example above
		// it lands at 1 + 7 = 8.
		editText.setText(editString);
		editText.setSelection(start + word.length(), start + word.length());//光标移到插入内容之后
	}
}
