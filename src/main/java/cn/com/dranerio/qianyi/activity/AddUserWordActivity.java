/*
 * Creates or edits an entry in the user's local dictionary: a word plus explanation, example and
 * grammar text. A word passed in the word extra is prefilled, and fillFromWord copies in any
 * existing entry's fields. Each field has a button that opens a shared TextKeyboard on it, while
 * touching a field hides both that keyboard and the system one. Saving needs a word and at least
 * one of the other three fields. It then sets RESULT_OK or RESULT_CANCELED by whether
 * UserLocalDictionary.addWord returned an item, and finishes.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranerio.model.UserDictionaryWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.UserLocalDictionary;

public class AddUserWordActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText wordEdit; // 填词项
	private EditText explanationEdit; // 解释
	private EditText exampleEdit; // 例句，造句
	private EditText grammarEdit; // 语法
	private TextView rightButton; // 右边按钮
	private Button customWordButton;
	/**
	 * Created on the first keyboard-button press and then reused for every field.
	 */
	private TextKeyboard keyboard;
	/**
	 * Holds only the word passed in the intent extra.
	 */
	private String word = "";

	/**
	 * Hides the system keyboard for each of the four fields, since any of them may hold it, and
	 * hides the custom keyboard if it has been created.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) AddUserWordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(AddUserWordActivity.this.wordEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(AddUserWordActivity.this.explanationEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(AddUserWordActivity.this.grammarEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(AddUserWordActivity.this.exampleEdit.getWindowToken(), 0);

		if (keyboard != null) {
			keyboard.hide();
		}
	}

	/**
	 * Only non-null stored values overwrite a field, so an entry with just a grammar note leaves
	 * the explanation and example as they are.
	 */
	private void fillFromWord(String text) {
		UserDictionaryWord item = UserLocalDictionary.findWord(text);
		if (item != null) {
			String explanation = item.explanation;
			if (explanation != null)
				this.explanationEdit.setText(explanation);

			String example = item.example;
			if (example != null)
				this.exampleEdit.setText(example);

			String grammar = item.grammar;
			if (grammar != null)
				this.grammarEdit.setText(grammar);
		}
	}

	/**
	 * The system keyboard is closed first. The first call builds and shows the custom keyboard
	 * bound to this field; later calls rebind it and toggle its visibility, so pressing the same
	 * button twice hides it again.
	 */
	private void openKeyboardFor(EditText view) {
		InputMethodManager imm = (InputMethodManager) AddUserWordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		if (keyboard == null) {
			View root = findViewById(R.id.ruKeyboard);
			keyboard = new TextKeyboard(AddUserWordActivity.this, null, this, view, (LinearLayout) root);
			keyboard.show(false);
		} else {
			keyboard.setEditText(view);
			keyboard.toggle();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.keyboardBtnWord:
			openKeyboardFor(this.wordEdit);
			break;
		case R.id.keyboardBtnExp:
			openKeyboardFor(this.explanationEdit);
			break;
		case R.id.keyboardBtnExam:
			openKeyboardFor(this.exampleEdit);
			break;
		case R.id.keyboardBtnGrammar:
			openKeyboardFor(this.grammarEdit);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_word_remark);

		wordEdit = (EditText) findViewById(R.id.et_word);
		explanationEdit = (EditText) findViewById(R.id.et_exp);
		exampleEdit = (EditText) findViewById(R.id.et_example);
		grammarEdit = (EditText) findViewById(R.id.et_grammar);

		rightButton = (TextView) findViewById(R.id.txt_right);
		customWordButton = (Button) findViewById(R.id.btn_custom_word_mgr);

		setupBackButton();
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so a word made only of spaces counts as empty.
				String word = wordEdit.getText().toString().trim();
				if (word.isEmpty()) {
					Toast.makeText(AddUserWordActivity.this, "请输入单词", Toast.LENGTH_SHORT).show();
					return;
				}
				String explanation = explanationEdit.getText().toString().trim();
				String example = exampleEdit.getText().toString().trim();
				String grammar = grammarEdit.getText().toString().trim();

				// At least one of the three details is required; a word with only an example
				// passes.
				if (explanation.isEmpty() && example.isEmpty() && grammar.isEmpty()) {
					Toast.makeText(AddUserWordActivity.this, "释义、例句、解释，请至少填写一项！", Toast.LENGTH_SHORT).show();
					return;
				}

				// A null from addWord counts as not saved. Either way the activity finishes with a
				// result the caller can check.
				UserDictionaryWord item = UserLocalDictionary.addWord(word, explanation, example, grammar);
				if (item != null) {
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					Toast.makeText(AddUserWordActivity.this, "单词已保存!", Toast.LENGTH_SHORT).show();
				} else {
					Intent data = new Intent();
					setResult(RESULT_CANCELED, data);
					Toast.makeText(AddUserWordActivity.this, "单词没有保存!", Toast.LENGTH_SHORT).show();
				}
				finish();
			}

		});
		customWordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddUserWordActivity.this, UserWordManagerActivity.class);
				// Request code 201 marks the return from the word manager.
				startActivityForResult(intent, 201);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.getString("word") != null) {
			word = extras.getString("word");
			wordEdit.setText(word);
			fillFromWord(word);
		}

		// A fromMgr value of true, in any letter case, hides the manager button; INVISIBLE keeps
		// its space in the layout.
		if (extras != null && extras.getString("fromMgr") != null) {
			String fromMgr = extras.getString("fromMgr");
			if (fromMgr.compareToIgnoreCase("true") == 0) {
				customWordButton.setVisibility(View.INVISIBLE);
			}
		}

		ImageButton wordBtn = (ImageButton) findViewById(R.id.keyboardBtnWord);
		wordBtn.setOnClickListener(this);
		ImageButton expBtn = (ImageButton) findViewById(R.id.keyboardBtnExp);
		expBtn.setOnClickListener(this);
		ImageButton exampleBtn = (ImageButton) findViewById(R.id.keyboardBtnExam);
		exampleBtn.setOnClickListener(this);
		ImageButton grammarBtn = (ImageButton) findViewById(R.id.keyboardBtnGrammar);
		grammarBtn.setOnClickListener(this);

		this.wordEdit.setOnTouchListener(this);
		this.explanationEdit.setOnTouchListener(this);
		this.exampleEdit.setOnTouchListener(this);
		this.grammarEdit.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		hideKeyboard();
		return false;
	}
}
