/*
 * Lists the user's dictionary words page by page, filtered by the search box, with screens to add
 * and edit words and a menu to delete them. showPage does all loading: it reads the search key,
 * counts matches, recomputes the page count and fills the shared words list that backs the
 * adapter. currentPage persists between calls and is moved by the page buttons, search, deletion
 * and results from the add and edit screens. The adapter reports option-button taps through a
 * Handler message carrying the row position, which opens the same menu as a long press.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.dranerio.adapter.UserWordManagerAdapter;
import cn.com.dranerio.model.UserDictionaryWord;
import cn.com.dranerio.popup.ContextMenuPopup;
import cn.com.dranerio.popup.MenuPopup;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.DialogHelper;
import cn.com.dranerio.utils.UserLocalDictionary;

import java.util.ArrayList;
import java.util.List;

public class UserWordManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView wordListView;

    private LinearLayout emptyView;

    private EditText searchEdit;

    private ImageButton keyboardButton;

    private ImageView clearButton;

    private ImageButton searchButton;

    private UserWordManagerAdapter adapter;

    private Button addWordButton;

    /**
     * Backs the adapter and is refilled in place with clear and addAll, so the adapter keeps
     * seeing the same list.
     */
    private List<UserDictionaryWord> words;

    private Handler handler;

    /**
     * Static, so every instance of this screen uses the same page size.
     */
    private static int wordsPerPage = 3;

    private ImageView nextPageButton;

    private ImageView prevPageButton;

    private TextView pageText;

    private TextView wordCountText;

    /**
     * Zero-based index of the page shown; the page label adds 1.
     */
    private int currentPage = 0;

    /**
     * Recomputed by each showPage call from the current search's word count.
     */
    private int pageCount = 0;

    private int wordCount = 0;

    /**
     * Created on the first keyboard-button tap and reused afterwards.
     */
    private TextKeyboard textKeyboard;

    /**
     * 显示列表，更新分页
     *
     * @param pageIndex
     */
    private void showPage(int pageIndex) {
        // The search key is read on every call, so paging moves through the same filtered set
        // until the text changes.
        String searchKey = searchEdit.getText().toString().trim();

        wordCount = UserLocalDictionary.countWords(searchKey);
        // Ceiling division: 7 words at 3 per page gives (7-1)/3+1 = 3 pages, 6 gives 2, and 0
        // gives 0.
        pageCount = wordCount == 0 ? 0 : (wordCount - 1) / wordsPerPage + 1;

        String wordCountString = String.format("共%d词", wordCount);
        wordCountText.setText(wordCountString);
        // With no pages the label reads "0页/0页" whatever pageIndex is.
        String pageString = String.format("%d页/%d页", pageCount > 0 ? pageIndex + 1 : 0, pageCount);
        pageText.setText(pageString);

        // The offset is pageIndex*3, so page index 2 starts at word 6.
        List<UserDictionaryWord> pageWords = UserLocalDictionary.getWords(pageIndex * wordsPerPage, wordsPerPage, searchKey);

        this.words.clear();
        this.words.addAll(pageWords);
        this.adapter.notifyDataSetChanged();

        // An empty page hides the list and shows the empty view.
        if (pageWords.size() > 0) {
            wordListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            wordListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 菜单悬浮
     *
     * @param position
     */
    private void showWordMenu(int position) {

        // position indexes the current page's rows, not the whole dictionary.
        final UserDictionaryWord word = words.get(position);
        if (word == null) {
            return;
        }

        List<MenuPopup.MenuItem> menuItems = new ArrayList<MenuPopup.MenuItem>();
        // Menu id 101 opens the edit screen and 102 asks to delete; neither id is the request code
        // used for editing.
        menuItems.add(new MenuPopup.MenuItem("修改", 101));
        menuItems.add(new MenuPopup.MenuItem("删除", 102));

        ContextMenuPopup contextMenuPopup = new ContextMenuPopup(UserWordManagerActivity.this, menuItems);
        contextMenuPopup.setListener(new MenuPopup.MenuItemListener() {
            @Override
            public void onItemSelected(int menuItemId) {

                if (menuItemId == 101) {

                    Intent intent = new Intent();
                    intent.setClass(UserWordManagerActivity.this, AddUserWordActivity.class);
                    // The edit screen receives the word text and the string "true" under fromMgr,
                    // as in onItemClick.
                    intent.putExtra("word", word.word);
                    intent.putExtra("fromMgr", "true");
                    UserWordManagerActivity.this.startActivityForResult(intent, 201);
                    UserWordManagerActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if (menuItemId == 102) {  //删除

                    DialogHelper.showOkCancelDialog(UserWordManagerActivity.this, "删除单词", "确定删除该单词吗?", "确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reloads the current page so the word count and page count
                                    // are recomputed after the delete. Deleting the only word of a
                                    // later page goes back a page, as that page no longer exists.
                                    word.delete();
                                    if (currentPage > 0 && words.size() == 1) {
                                        currentPage--;
                                    }
                                    showPage(currentPage);
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                }
            }
        });
        contextMenuPopup.showPopupWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200, a newly added word, returns to the first page; code 201, an edited word,
        // reloads the current page.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            currentPage = 0;
            showPage(currentPage);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            showPage(currentPage);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_word_manager);

        setupBackButton();

        setTitleText("用户词汇管理");

        wordListView = (ListView) findViewById(R.id.listview);
        emptyView = (LinearLayout) findViewById(R.id.ll_emptyview);
        searchEdit = (EditText) findViewById(R.id.searchText);
        // Touching the search field hides the custom keyboard; returning false lets the EditText
        // still handle the touch.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (textKeyboard != null) {
                    textKeyboard.hide();
                }
                return false;
            }
        });
        keyboardButton = (ImageButton) findViewById(R.id.keyboardBtn);
        clearButton = (ImageView) findViewById(R.id.clearBtn);
        searchButton = (ImageButton) findViewById(R.id.searchBtn);

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The system soft input is hidden first so it does not cover the custom keyboard;
                // the first tap creates and shows the keyboard, and later taps toggle it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                Toast.makeText(UserWordManagerActivity.this, "show keyboard", Toast.LENGTH_LONG).show();

                if (textKeyboard == null) {
                    textKeyboard = new TextKeyboard(UserWordManagerActivity.this,
                            null,
                            UserWordManagerActivity.this,
                            searchEdit,
                            (LinearLayout) findViewById(R.id.ruKeyboard));

                    textKeyboard.show(false);
                } else {
                    textKeyboard.toggle();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not reload the list; the search button must be pressed
                // for the unfiltered set to show.
                searchEdit.setText("");
                searchEdit.requestFocus();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textKeyboard != null) {
                    textKeyboard.hide();
                }

                // Every search starts from the first page, since the old page index may not exist
                // for the new results.
                currentPage = 0;
                showPage(0);
            }
        });

        words = new ArrayList<UserDictionaryWord>();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 holds the row position the adapter reports for its option button.
                if (msg.what == UserWordManagerAdapter.MESSAGE_OPTION_CLICK) {
                    int position = msg.arg1;

                    showWordMenu(position);
                }
            }
        };

        adapter = new UserWordManagerAdapter(UserWordManagerActivity.this, words, handler);

        wordListView.setAdapter(adapter);

        wordListView.setOnItemClickListener(this);
        wordListView.setOnItemLongClickListener(this);

        addWordButton = (Button) findViewById(R.id.btnAddWord);
        addWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(UserWordManagerActivity.this, AddUserWordActivity.class);
                UserWordManagerActivity.this.startActivityForResult(intent, 200);
                UserWordManagerActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        nextPageButton = (ImageView) findViewById(R.id.ivNextPage);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a later page exists; with pageCount 0 the condition is
                // false and nothing happens.
                if (currentPage < pageCount - 1) {
                    currentPage++;
                    showPage(currentPage);
                }
            }
        });


        prevPageButton = (ImageView) findViewById(R.id.ivPrePage);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage > 0) {
                    currentPage--;
                    showPage(currentPage);
                }
            }
        });

        // These label views must be found before showPage(0) below, which writes to them.
        pageText = (TextView) findViewById(R.id.tvPage);
        wordCountText = (TextView) findViewById(R.id.tv_wordcount);

        //加载第一页
        showPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the edit screen directly, like the menu's edit entry, under request
        // code 201.
        final UserDictionaryWord word = words.get(position);
        if (word == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(UserWordManagerActivity.this, AddUserWordActivity.class);
        intent.putExtra("word", word.word);
        intent.putExtra("fromMgr", "true");
        UserWordManagerActivity.this.startActivityForResult(intent, 201);
        UserWordManagerActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        showWordMenu(position);

        // Returning true consumes the long press so the item-click handler does not also fire.
        return true;
    }
}
