/*
 * Lists the word books in a ListView. onCreate gives the adapter an empty list, shows a progress
 * dialog and fetches all books from LearnWordManager on a background thread. The handler closes
 * the dialog, copies the books into the adapter's list and refreshes the view. Tapping a row opens
 * LearnWordListDetailActivity with the book name as "Title" and its id as "Id".
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.com.dranerio.adapter.WordClassListAdapter;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.LearnWordBook;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.LearnWordManager;

import java.util.ArrayList;
import java.util.List;

public class LearnWordListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private WordClassListAdapter adapter;
    /**
     * Handed to the adapter in onCreate and then updated in place with clear and addAll, followed
     * by notifyDataSetChanged.
     */
    private List<LearnWordBook> wordBooks;
    private ProgressDialog progressDialog;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        Activity ac= progressDialog.getOwnerActivity();
                        if(ac!=null && !ac.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // msg.obj is the list built on the worker thread; wordBooks itself is changed
                    // only here, on the handler's thread.
                    List<LearnWordBook> books = (List<LearnWordBook>) msg.obj;
                    wordBooks.clear();
                    wordBooks.addAll(books);
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadWordBooks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local list shadows the field, so the worker never touches the adapter's
                // list.
                List<LearnWordBook> wordBooks = LearnWordManager.getInstance().getAllBooks();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = wordBooks;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_baike);
        this.listView = (ListView) findViewById(R.id.lv_baikelist);
        this.listView.setOnItemClickListener(this);

        wordBooks = new ArrayList<>();
        adapter = new WordClassListAdapter(this, wordBooks);

        this.listView.setAdapter(adapter);
        setupBackButton();
        this.setTitleText("考研高频词汇");
        //进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {

            }

        });
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
        loadWordBooks();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items, which are in the same order as wordBooks.
        LearnWordBook wordBook = (LearnWordBook)this.adapter.getItem(position);
        ContentValues parameters = new ContentValues();
        parameters.put("Title",wordBook.bookName);
        parameters.put("Id", wordBook.getId());
        Utils.startActivityWithValues(this, LearnWordListDetailActivity.class, parameters);

    }
}
