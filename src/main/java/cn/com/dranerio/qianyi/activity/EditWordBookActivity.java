/*
 * Lists every word book from WordBookManager through WordBookEditAdapter under a back button.
 */
package cn.com.dranerio.qianyi.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.com.dranerio.adapter.WordBookEditAdapter;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.WordBookManager;

import java.util.List;

public class EditWordBookActivity extends BaseActivity {
    private WordBookEditAdapter adapter;
    private List<WordBook> books;
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wordbook);
        setupBackButton();
        // The books are fetched once in onCreate, and the adapter gets this same list object.
        books = WordBookManager.getInstance().getAllBooks();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new WordBookEditAdapter(this,books);
        listView.setAdapter(adapter);
    }
}
