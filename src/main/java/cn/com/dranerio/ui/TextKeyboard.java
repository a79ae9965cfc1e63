/*
 * On-screen keyboard built from buttons already present in the host layout, typing into an
 * EditText. The first show() binds one of two button sets by id. Each button gets a KeyTag code
 * and this object as its click listener. onClick then dispatches on that code to hide, backspace,
 * enter or shift, or inserts the code as a character. Shift rewrites the codes and labels of bound
 * keys above 1000, so later clicks type the other case. The EditText and the enter listener can be
 * swapped at any time.
 */
package cn.com.dranerio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;
import java.util.List;

public class TextKeyboard implements View.OnClickListener {
	
	//定义接口
	public interface OnKeyboardActionListener {
		/**
		 * Enter calls this with id 0; the returned value is not used.
		 */
		public int onAction(int id);
	}
	
	//私有按钮tag类
	private class KeyTag {
		public KeyTag(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		public void setCode(int c) {
			code = c;
		}
		private int code;
	}
	
	private Activity activity;
	private Context context;
	
	private boolean shifted = false;//当前是否为大写状态
	/**
	 * Chooses which button set the first show() binds; toggle() passes the stored value back to
	 * show().
	 */
	private boolean russian = false;
	
	private EditText editText;
	private OnKeyboardActionListener listener;
	
	private LinearLayout keyboardLayout;
	private View rootView;
	/**
	 * Views bound by the last call to bindKeys or bindAltKeys; stays null until the first show().
	 */
	private List<View> keyViews;
	
	//字体
	private Typeface typeface;
	
	public TextKeyboard(Activity activity, View rootView, Context context, EditText editText, LinearLayout keyboardLayout) {
		this.keyboardLayout = keyboardLayout;
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		
		this.rootView = rootView;
		
		// Needs a non-null activity. The font comes from the app's assets and is applied to Button
		// keys only.
		AssetManager am = activity.getAssets();
		typeface = Typeface.createFromAsset(am, "fonts/times.ttf");
	}
	
	private void bindKey(int id, int code) {
		// Looks the id up in rootView first, then in the activity; ids that match no view are
		// skipped without error.
		View v = rootView != null ?
				rootView.findViewById(id) :
					activity != null ? activity.findViewById(id) : null;
		if (v != null) {
			// ImageButton keys, such as shift, are not Buttons and keep their own look.
			if (v instanceof Button) {
				((Button)v).setTypeface(typeface);
			}
			
			KeyTag tag = new KeyTag(code);
			v.setTag(tag);
			v.setOnClickListener(this);

			keyViews.add(v);
		}
	}
	
	private void bindKeys() {
		// Each binding method starts a new list, so shift only affects the set bound last. Shift
		// rewrites only codes above 1000. Codes 769, 44, 46, 0x20 and 45 are typed as they are,
		// and codes 7, 8, 13 and 10 are control codes that onClick handles.
		keyViews = new ArrayList<View>();
		
		bindKey(R.id.btn_keybd1, 1081);
		bindKey(R.id.btn_keybd2, 1094);
		bindKey(R.id.btn_keybd3, 1091);
		bindKey(R.id.btn_keybd4, 1082);
		bindKey(R.id.btn_keybd5, 1077);
		bindKey(R.id.btn_keybd6, 1085);
		
		bindKey(R.id.btn_keybd7, 1075);
		bindKey(R.id.btn_keybd8, 1096);
		bindKey(R.id.btn_keybd9, 1097);
		bindKey(R.id.btn_keybd10, 1079);
		bindKey(R.id.btn_keybd11, 1093);
		bindKey(R.id.btn_keybd11x, 1098);
		bindKey(R.id.btn_keybd31x, 1105);
		
		bindKey(R.id.btn_keybd21, 1092);
		bindKey(R.id.btn_keybd22, 1099);
		bindKey(R.id.btn_keybd23, 1074);
		bindKey(R.id.btn_keybd24, 1072);
		bindKey(R.id.btn_keybd25, 1087);
		bindKey(R.id.btn_keybd26, 1088);
		bindKey(R.id.btn_keybd27, 1086);
		bindKey(R.id.btn_keybd28, 1083);
		bindKey(R.id.btn_keybd29, 1076);
		bindKey(R.id.btn_keybd30, 1078);
		bindKey(R.id.btn_keybd31, 1101);
		
		bindKey(R.id.btn_keybd41, 1103);
		bindKey(R.id.btn_keybd42, 1095);
		bindKey(R.id.btn_keybd43, 1089);
		bindKey(R.id.btn_keybd44, 1084);
		bindKey(R.id.btn_keybd45, 1080);
		bindKey(R.id.btn_keybd46, 1090);
		bindKey(R.id.btn_keybd47, 1100);
		bindKey(R.id.btn_keybd48 , 1073);
		bindKey(R.id.btn_keybd49, 1102);
		
		//non letter
		bindKey(R.id.btn_keybd_accent, 769);
		bindKey(R.id.btn_keybd_comma, 44);
		bindKey(R.id.btn_keybd_period, 46);
		bindKey(R.id.btn_keybd_space, 0x20);//space
		bindKey(R.id.btn_keybd_hide, 0x07);//hide
		
		bindKey(R.id.btn_keybd_minus, 45);//减号
		bindKey(R.id.btn_keybd_enter, 13);//enter
		bindKey(R.id.btn_keybd_del, 8);//delect
		bindKey(R.id.btn_keybd_shift, 10);//大小写
	}
	
	private void bindAltKeys() {
		// Binds the same codes as bindKeys, but to the second set of button ids.
		keyViews = new ArrayList<View>();
		
		bindKey(R.id.btn_rukeybd1, 1081);
		bindKey(R.id.btn_rukeybd2, 1094);
		bindKey(R.id.btn_rukeybd3, 1091);
		bindKey(R.id.btn_rukeybd4, 1082);
		bindKey(R.id.btn_rukeybd5, 1077);
		bindKey(R.id.btn_rukeybd6, 1085);
		
		bindKey(R.id.btn_rukeybd7, 1075);
		bindKey(R.id.btn_rukeybd8, 1096);
		bindKey(R.id.btn_rukeybd9, 1097);
		bindKey(R.id.btn_rukeybd10, 1079);
		bindKey(R.id.btn_rukeybd11, 1093);
		bindKey(R.id.btn_rukeybd11x, 1098);
		bindKey(R.id.btn_rukeybd31x, 1105);
		
		bindKey(R.id.btn_rukeybd21, 1092);
		bindKey(R.id.btn_rukeybd22, 1099);
		bindKey(R.id.btn_rukeybd23, 1074);
		bindKey(R.id.btn_rukeybd24, 1072);
		bindKey(R.id.btn_rukeybd25, 1087);
		bindKey(R.id.btn_rukeybd26, 1088);
		bindKey(R.id.btn_rukeybd27, 1086);
		bindKey(R.id.btn_rukeybd28, 1083);
		bindKey(R.id.btn_rukeybd29, 1076);
		bindKey(R.id.btn_rukeybd30, 1078);
		bindKey(R.id.btn_rukeybd31, 1101);
		
		bindKey(R.id.btn_rukeybd41, 1103);
		bindKey(R.id.btn_rukeybd42, 1095);
		bindKey(R.id.btn_rukeybd43, 1089);
		bindKey(R.id.btn_rukeybd44, 1084);
		bindKey(R.id.btn_rukeybd45, 1080);
		bindKey(R.id.btn_rukeybd46, 1090);
		bindKey(R.id.btn_rukeybd47, 1100);
		bindKey(R.id.btn_rukeybd48, 1073);
		bindKey(R.id.btn_rukeybd49, 1102);
		
		//non letter
		bindKey(R.id.btn_rukeybd_accent, 769);
		bindKey(R.id.btn_rukeybd_comma, 44);
		bindKey(R.id.btn_rukeybd_period, 46);
		bindKey(R.id.btn_rukeybd_space, 0x20);//space
		bindKey(R.id.btn_rukeybd_hide, 0x07);//hide
		
		bindKey(R.id.btn_rukeybd_minus, 45);//减号
		bindKey(R.id.btn_rukeybd_enter, 13);//enter
		bindKey(R.id.btn_rukeybd_del, 8);//delect
		bindKey(R.id.btn_rukeybd_shift, 10);//大小写
	}
	
	/**
	 * Sets the selection only when both bounds lie within 0..length of the current text.
	 * Otherwise, or if setSelection throws, the caret stays wherever setText left it.
	 */
	private void setSelectionSafely(EditText edit, int start, int end) {
		try {
			String text = edit.getText().toString();
			if (text != null) {
				if (start >= 0 && start <= text.length() && end >= 0 && end <= text.length())
					edit.setSelection(start, end);
			}
		}
		catch(Exception ex) {}
	}
	
	private void toggleShift() {
		shifted = !shifted;
		
		for (View v : keyViews) {
			KeyTag tag = (KeyTag) v.getTag();
			
			int code = tag.getCode();
			
			// Only codes above 1000 change. Shifting subtracts 32 and unshifting adds 32, except
			// for the pair 1105/1025, which differ by 80. Example: 1072 becomes 1040 and back, and
			// 1105 becomes 1025.
			if (tag.getCode() > 1000) {
				if (shifted) {
					if (code == 1105)
						code -= 80;
					else
						code -= 32;
				} else {
					if (code == 1025)
						code += 80;
					else
						code += 32;
				}
				
				// The tag is updated in place, so onClick types the new code and the next toggle
				// starts from it. The label is redrawn from the same code, which is why these keys
				// must be Buttons.
				tag.setCode(code);

				StringBuffer sb = new StringBuffer();
				sb = sb.append((char)code);
				String strBtnWord = sb.toString();
				
				Button b = (Button) v;
				b.setText(strBtnWord);
			}
			
			// Code 10 is the shift key and must be an ImageButton; its icon and background show
			// the new state.
			if (code == 10) {
				ImageButton b = (ImageButton) v;
				if (shifted) {
					b.setImageDrawable(activity.getResources().getDrawable(R.drawable.key_function_small_shift_on));
					b.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.keybtn_dark2_blue));
				} else {
					b.setImageDrawable(activity.getResources().getDrawable(R.drawable.key_function_small_shift_off));
					b.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.keybtn_dark2));
				}
			}
		}
	}
	
	public void hide() {
		if (keyboardLayout != null && keyboardLayout.getVisibility() == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
		}
	}
	
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
	public void setListener(OnKeyboardActionListener listener) {
		this.listener = listener;
	}
	
	public void show(boolean russian) {
		this.russian = russian;
		
		// Keys are bound only on the first call. A later call with another value changes russian but
		// keeps the first bindings.
		if (keyViews == null) {
			if (!russian)
				bindKeys();
			else
				bindAltKeys();
		}
		
		if (keyboardLayout != null && keyboardLayout.getVisibility() == View.GONE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
	}
	
	//切换键盘显示状态
	public void toggle() {
		// Does nothing when no layout was passed to the constructor.
		if (keyboardLayout != null) {
			if (keyboardLayout.getVisibility() == View.GONE) {
				show(russian);
			}
			else {
				hide();
			}
		}
	}

	@Override
	public void onClick(View v) {
		KeyTag tag = (KeyTag) v.getTag();
		int code = tag.getCode();
		if (code == 0x07) {//hide键盘
			hide();
		} else if (code == 0x08) {//退格删除
			//处理编辑框
			String editString;
			int start;
			int end;
			
			editString = editText.getText().toString();
			start = editText.getSelectionStart();
			end = editText.getSelectionEnd();
			
			// A selected range is deleted and the caret is put at its start. Otherwise the
			// character before the caret is removed; for example, "abc" with the caret at 2
			// becomes "ac" with the caret at 1. With the caret at 0 and no range, nothing changes.
			if (end > start) {
				editString = editString.substring(0, start) + editString.substring(end);
				editText.setText(editString);
				setSelectionSafely(editText, start, start);
			} else if (start > 0) {
				editString = editString.substring(0, start - 1) + editString.substring(start);
				editText.setText(editString);
				setSelectionSafely(editText, start - 1, start - 1);
			}
		} else if (code == 0x0D) {//enter
			// Enter inserts nothing; it only notifies the listener, if one is set.
			if (listener != null)
				listener.onAction(0);
		} else if (code == 10) {//shift大小写切换
			toggleShift();
		} else {
			StringBuffer sb = new StringBuffer();
			sb = sb.append((char)code);
			String strWord = sb.toString();
			
			// Example: "abc" with the caret at 1 and key 1072 gives "a" + char + "bc", caret 2.
			// When end is at the end of the text, no suffix is added.
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			
			// The prefix up to start and the suffix from end are kept, so a selected range is
			// replaced by the new character. With the caret at 0 there is no prefix.
			if (start > 0 && start <= editText.getText().toString().length())
				strWord = editText.getText().toString().substring(0, start) + strWord;
			if (end >= 0 && end < editText.getText().toString().length())
				strWord += editText.getText().toString().substring(end);
			
			editText.setText(strWord);
			// The caret goes one past start, just after the inserted character.
			setSelectionSafely(editText, start + 1, start + 1);
		}
	}
}
