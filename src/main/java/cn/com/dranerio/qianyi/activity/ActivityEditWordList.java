/*
 * Lets the user tick words of one word book and delete them in bulk. The book id comes from the
 * bookid extra, and the book's words are loaded into WordItemListEditAdapter, which holds the
 * selection. Every change refreshes the list and the 已选择 count label.
 */
package cn.com.dranerio.qianyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.dranerio.adapter.WordItemListEditAdapter;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.WordBookManager;

import java.util.List;

public class ActivityEditWordList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private WordItemListEditAdapter adapter;
	private ListView listView;
	private TextView selectInfo;
	private long bookId;

	private List<WordItem> words;

	@Override
	public void onClick(View v) {
		// Select-all shows the adapter's own count, so with 12 words the label reads 已选择12个单词.
		if (v.getId() == R.id.btn_select_all) {
			adapter.selectAll();
			adapter.notifyDataSetChanged();
			selectInfo.setText(String.format("已选择%d个单词", adapter.getSelectedCount()));
		} else if (v.getId() == R.id.btn_unselect_all) {
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			selectInfo.setText("已选择0个单词");
		} else if (v.getId() == R.id.btn_delete) {
			// After deletion, the adapter's remaining count becomes the book's wordCount and is
			// saved, keeping the stored total in step with the list.
			adapter.deleteSelected();
			adapter.notifyDataSetChanged();
			selectInfo.setText("已选择0个单词");

			WordBook book = WordBookManager.getInstance().findBookById(bookId);
			book.wordCount = adapter.getCount();
			book.save();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_wordlist);

		// The intent must carry extras with bookid as a decimal string. A missing bundle or value,
		// or non-numeric text, throws here during create.
		String bookIdStr = getIntent().getExtras().getString("bookid");
		bookId = Long.parseLong(bookIdStr);

		setupBackButton();
		TextView selectAll = (TextView) findViewById(R.id.btn_select_all);
		TextView unselectAll = (TextView) findViewById(R.id.btn_unselect_all);
		TextView delete = (TextView) findViewById(R.id.btn_delete);
		selectInfo = (TextView) findViewById(R.id.tv_selectInfo);

		words = WordBookManager.getInstance().getWordsByBook(bookId);

		listView = (ListView) findViewById(R.id.lv_wordlist);
		adapter = new WordItemListEditAdapter(this, words);

		listView.setAdapter(adapter);

		selectAll.setOnClickListener(this);
		unselectAll.setOnClickListener(this);
		delete.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row flips its selection. The label is then recounted from the adapter instead
		// of being tracked here.
		boolean checked = adapter.isSelected(position);
		adapter.setSelected(position, !checked);
		adapter.notifyDataSetChanged();

		int count = adapter.getSelectedCount();
		selectInfo.setText(String.format("已选择%d个单词", count));
	}
}
