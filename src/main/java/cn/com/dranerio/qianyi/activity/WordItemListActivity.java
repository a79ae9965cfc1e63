/*
 * Lists the words of one word book, loaded on a background thread and shown grouped under header
 * rows. loadWords shows a progress dialog, fetches the book's words from WordBookManager into the
 * static wordItems list, and posts a message that the main-thread handler turns into a dialog
 * dismissal and a call to rebuildList. rebuildList sorts wordItems in place by sortMode and
 * refills displayItems, the rows the adapter draws, adding a header whenever the date or first
 * letter changes. The sort popup changes and saves sortMode, a result from the edit screen
 * triggers a reload, and tapping a word opens card training.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.WordItemViewAdapter;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.model.WordItemView;
import cn.com.dranerio.popup.ContextMenuPopup;
import cn.com.dranerio.popup.MenuPopup;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.WordBookManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordItemListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private ListView listView;
    private Button sortButton, editButton;
    private long bookId;
    private String bookTitle;
    private int sortMode; // 排序方式
    /**
     * Static so other screens can read the current book's words through getWordItems; rebuildList
     * sorts this same list in place, so readers see it in the last chosen order.
     */
    private static List<WordItem> wordItems = new ArrayList<WordItem>(); // 全部的单词数据
    private WordItemViewAdapter adapter;
    /**
     * Header rows (STATE_NONE, text only) mixed with word rows (STATE_MULTI, carrying a WordItem).
     * The adapter is built on this very list object, so it is cleared and refilled, never
     * replaced.
     */
    private List<WordItemView> displayItems;

    /**
     * Each option's id equals its index here (0 to 5), which lets onCreate look up the saved sort
     * mode with get(sortMode).
     */
    final List<MenuPopup.MenuItem> sortOptions = new ArrayList<MenuPopup.MenuItem>();

    public static List<WordItem> getWordItems() {
        return wordItems;
    }

    /**
     * Message code the loading thread sends; handleMessage ignores any other code.
     */
    public static int loadedWhat = 1;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views and the dialog passed from the worker thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == loadedWhat) {
                // 这里是加载完成了，可以关闭加载对话框了
                if (msg.obj == null)
                    return;

                // The dialog is dismissed only while it still shows and its owner is not
                // finishing, so a load that ends after the screen closes does not dismiss a dialog
                // whose window is going away.
                ProgressDialog progressDialog = (ProgressDialog) msg.obj;
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing())
                        progressDialog.dismiss();
                }

                // 重构数据并重新显示
                rebuildList();
            }
        }
    };

    /**
     * 在后台线程中加载单词
     */
    private void loadWords() {
        // Touching outside does not close the dialog; Back can still cancel it, but the cancel
        // listener does nothing, so the load still completes and rebuilds the list.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog.setMessage("正在载入生词...");
        progressDialog.show();
        // The previous book's words are not shown while this book loads.
        wordItems = new ArrayList<WordItem>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = loadedWhat;
                msg.obj = progressDialog;

                // 加载该生词本的单词; a screen already left keeps its late load from replacing the
                // list of the book opened since.
                List<WordItem> items = WordBookManager.getInstance().getWordsByBook(bookId);
                if (!isFinishing())
                    wordItems = items;

                // The message is sent even when the result was dropped, so the dialog is still
                // dismissed.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void rebuildList() {

        // Clearing first means a null wordItems leaves the screen with no rows at all.
        displayItems.clear();

        if (wordItems == null)
            return;

        // 先排序
        if (sortMode == 0) {
            // 按照添加顺序排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Returns 1 when o1 was added later, so the list runs oldest first: add dates
                    // 5, 3, 9 become 3, 5, 9.
                    if (o2.addDate < o1.addDate)
                        return 1;
                    else if (o2.addDate == o1.addDate)
                        return 0;
                    else
                        return -1;
                }
            });
        } else if (sortMode == 1) {
            // 按照添加顺序倒序排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Signs reversed from mode 0, so the newest word comes first: 5, 3, 9 become
                    // 9, 5, 3.
                    if (o2.addDate > o1.addDate)
                        return 1;
                    else if (o2.addDate == o1.addDate)
                        return 0;
                    else
                        return -1;
                }
            });
        } else if (sortMode == 2) {
            // 按照字母由大到小排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Comparing o2 against o1 puts words in descending order; equal words fall
                    // back to oldest added first.
                    int ret = o2.word.compareTo(o1.word);
                    if (ret == 0) {
                        // 按照添加顺序排序
                        if (o2.addDate < o1.addDate)
                            return 1;
                        else if (o2.addDate == o1.addDate)
                            return 0;
                        else
                            return -1;
                    } else
                        return ret;
                }
            });
        } else if (sortMode == 3) {
            // 按照字母由小到大排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Ascending by word; for equal words a larger o2.addDate returns 1 and moves
                    // o1 after it, so the later added one comes first.
                    int ret = o1.word.compareTo(o2.word);
                    if (ret == 0) {
                        // 按照添加顺序排序
                        if (o2.addDate > o1.addDate)
                            return 1;
                        else if (o2.addDate == o1.addDate)
                            return 0;
                        else
                            return -1;
                    } else
                        return ret;
                }
            });
        } else if (sortMode == 4) {
            // 未掌握的单词优先,相同掌握程度按照添加顺序排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Lower wordLevel sorts first, and within a level the newest comes first:
                    // levels 2, 0, 0 with dates 1, 2, 3 give (0, 3), (0, 2), (2, 1).
                    if (o2.wordLevel == o1.wordLevel) {
                        // 按照添加顺序排序
                        if (o2.addDate > o1.addDate)
                            return 1;
                        else if (o2.addDate == o1.addDate)
                            return 0;
                        else
                            return -1;
                    } else if (o1.wordLevel > o2.wordLevel)
                        return 1;
                    else
                        return -1;
                }
            });
        } else if (sortMode == 5) {
            // 已掌握的单词优先,相同掌握程度按照添加顺序排序
            Collections.sort(wordItems, new Comparator<WordItem>() {
                @Override
                public int compare(WordItem o1, WordItem o2) {
                    // Same as mode 4 but higher wordLevel first, with ties still newest first.
                    if (o2.wordLevel == o1.wordLevel) {
                        // 按照添加顺序排序
                        if (o2.addDate > o1.addDate)
                            return 1;
                        else if (o2.addDate == o1.addDate)
                            return 0;
                        else
                            return -1;
                    } else if (o1.wordLevel < o2.wordLevel)
                        return 1;
                    else
                        return -1;
                }
            });
        }

        // 后排布
        if (sortMode == 0 || sortMode == 1 || sortMode == 4 || sortMode == 5) {
            // A header is added whenever a word's dateString differs from the previous word's, so
            // dates A, A, B give header A, word, word, header B, word. In modes 4 and 5 the order
            // follows level, so a date that reappears after another date gets a second header.
            String lastDateString = "";
            for (int i = 0; i < wordItems.size(); i++) {
                WordItem wordItem = wordItems.get(i);
                if (wordItem.dateString.compareTo(lastDateString) != 0) {
                    WordItemView dateView = new WordItemView();
                    dateView.position = WordItemView.STATE_NONE;
                    dateView.text = wordItem.dateString;
                    displayItems.add(dateView);

                    lastDateString = wordItem.dateString;
                }

                WordItemView view = new WordItemView();
                view.position = WordItemView.STATE_MULTI;
                view.text = "";
                view.wordItem = wordItem;

                displayItems.add(view);
            }
        }

        if (sortMode == 2 || sortMode == 3) {
            // Same grouping as above, keyed on each word's firstLetter instead of its date.
            String lastFirstLetter = "";
            for (int i = 0; i < wordItems.size(); i++) {
                WordItem wordItem = wordItems.get(i);
                String firstLetter = wordItem.firstLetter;
                if (lastFirstLetter.compareTo(firstLetter) != 0) {
                    WordItemView dateView = new WordItemView();
                    dateView.position = WordItemView.STATE_NONE;
                    dateView.text = firstLetter;
                    displayItems.add(dateView);

                    lastFirstLetter = firstLetter;
                }

                WordItemView view = new WordItemView();
                view.position = WordItemView.STATE_MULTI;
                view.text = "";
                view.wordItem = wordItem;

                displayItems.add(view);
            }
        }

        // Tells the adapter to redraw from the refilled displayItems.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_edit) {
            // 编辑列表
            Intent intent = new Intent();
            intent.setClass(this, ActivityEditWordList.class);
            // The book id travels as a string, matching how onCreate parses "bookid"; request code
            // 100 is the one onActivityResult answers with a reload.
            intent.putExtra("bookid", String.valueOf(bookId));
            intent.putExtra("title", bookTitle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (v.getId() == R.id.btn_select_sort) {
            // 调出排序选项
            ContextMenuPopup menu = new ContextMenuPopup(this, sortOptions);
            // 设置菜单回调
            menu.setListener(new MenuPopup.MenuItemListener() {

                @Override
                public void onItemSelected(int itemId) {
                    // 保存本次排序的状态
                    sortMode = itemId;
                    // Looks the option up by id rather than by index to put its label on the sort
                    // button.
                    for (int i = 0; i < sortOptions.size(); i++) {
                        if (sortOptions.get(i).id == itemId) {
                            sortButton.setText(sortOptions.get(i).label);
                            break;
                        }
                    }

                    // Saves the choice so onCreate restores it the next time the screen opens.
                    QianyiApplication.getInstance().setWordBookSortMode(itemId);

                    rebuildList();
                }
            });
            // 显示菜单
            menu.showPopupWindow();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wordlist);

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // "bookid" must be a decimal string; Long.parseLong throws if it is missing or not a
        // number.
        bookId = Long.parseLong(bundle.getString("bookid"));
        bookTitle = bundle.getString("title");

        sortOptions.add(new MenuPopup.MenuItem("早添加的单词优先", 0));
        sortOptions.add(new MenuPopup.MenuItem("最近添加的单词优先", 1));
        sortOptions.add(new MenuPopup.MenuItem("字母由大到小", 2));
        sortOptions.add(new MenuPopup.MenuItem("字母由小到大", 3));
        sortOptions.add(new MenuPopup.MenuItem("未掌握的单词优先", 4));
        sortOptions.add(new MenuPopup.MenuItem("掌握的单词优先", 5));

        listView = (ListView) findViewById(R.id.lv_wordlist);

        sortButton = (Button) findViewById(R.id.btn_select_sort);
        editButton = (Button) findViewById(R.id.btn_edit);

        // The saved mode is used directly as an index into sortOptions, so it must lie between 0
        // and 5.
        sortMode = QianyiApplication.getInstance().getWordBookSortMode();
        sortButton.setText(sortOptions.get(sortMode).label);
        // The adapter keeps this list object, which is why rebuildList mutates it instead of
        // assigning a new list.
        displayItems = new ArrayList();
        adapter = new WordItemViewAdapter(this, displayItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        editButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        setupBackButton();
        setTitleText(bookTitle);

        // 加载单词列表
        loadWords();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        WordItemView view = (WordItemView) adapter.getItem(position);
        // Header rows do nothing when tapped; only word rows open card training for this book,
        // starting at the tapped word's id.
        if (view.position == WordItemView.STATE_MULTI) {
            // 单词条目，点击进入学习界面
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookid", bookId);
            contentValues.put("title", bookTitle);
            contentValues.put("studytype", "newword");
            contentValues.put("wordid", view.wordItem.getId());
            Utils.startActivity(this, CardTrainActivity.class, contentValues);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs right after onCreate, before the background load finishes, and on return
        // from the edit screen. It only re-sorts the list in memory; onActivityResult reloads it
        // from WordBookManager after the edit screen.
        rebuildList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) loadWords(); // 编辑界面可能删除了单词，重新载入
    }

}
