/*
 * Lets the user enter or edit one word and its explanation for a word book, then saves it through
 * WordBookManager. The book id and any prefilled text come from the intent extras. A tap on the
 * title bar's right button checks both fields, saves them and closes the screen.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.WordBookManager;

/**
 * 手动添加单词到生词本。extras: "bookid"（十进制字符串）、"bookname"、"word"、"exp"。
 * 保存成功返回 RESULT_OK，否则 RESULT_CANCELED。
 */
public class AddWordActivity extends BaseActivity {

	private EditText wordEdit; // 单词
	private EditText explanationEdit; // 解释
	private TextView rightButton; // 右边按钮
	/**
	 * Parsed once in onCreate and used for every save; it selects the book the word goes into.
	 */
	private long bookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_word);

		wordEdit = (EditText) findViewById(R.id.et_word);
		explanationEdit = (EditText) findViewById(R.id.et_exp);
		rightButton = (TextView) findViewById(R.id.txt_right);
		TextView bookText = (TextView) findViewById(R.id.tv_bookname);

		setupBackButton();
		setTitleText("添加单词");

		Bundle extras = this.getIntent().getExtras();
		// The extras must be present, because a missing or non-decimal bookid throws here before
		// the screen can be used.
		bookId = Long.parseLong(extras.getString("bookid"));
		bookText.setText(String.format("分组：%s", extras.getString("bookname")));
		wordEdit.setText(extras.getString("word"));
		explanationEdit.setText(extras.getString("exp"));

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed before they are checked and saved, so spaces around the
				// text never reach the book.
				String word = wordEdit.getText().toString().trim();
				if (word.isEmpty()) {
					Toast.makeText(AddWordActivity.this, "请输入单词", Toast.LENGTH_SHORT).show();
					return;
				}
				String explanation = explanationEdit.getText().toString().trim();
				if (explanation.isEmpty()) {
					Toast.makeText(AddWordActivity.this, "请输入释义", Toast.LENGTH_SHORT).show();
					return;
				}

				if (WordBookManager.getInstance().addWord(word, explanation, bookId)) {
					// The result is set before finish so the opening screen receives RESULT_OK or
					// RESULT_CANCELED in its result callback.
					setResult(RESULT_OK, new Intent());
					Toast.makeText(AddWordActivity.this, "单词已保存!", Toast.LENGTH_SHORT).show();
				} else {
					setResult(RESULT_CANCELED, new Intent());
					Toast.makeText(AddWordActivity.this, "单词没有保存!", Toast.LENGTH_SHORT).show();
				}
				finish();
			}

		});
	}
}
