/*
 * Runs one lookup screen built around resultItems, whose first row is always the base-word row
 * made from the local dictionary. queryWord clears the rows and fills the base row and the user's
 * row straight away. It may then call queryOnline, and the reply adds dictionary rows through
 * showOnlineResult. Row buttons report back through the Handler, whose messages re-query a word,
 * speak it or open the user-word editor. The base row's extras map holds "true"/"false" strings
 * that QueryResultAdapter reads, so each step sets flags and then calls refresh. currentWord and
 * rootView let late callbacks see that the screen has moved on or is gone.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.store.SuggestList;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.QueryResultAdapter;
import cn.com.dranerio.adapter.SuggestAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.dict.LocalDictChecker;
import cn.com.dranerio.dict.LocalDictManager;
import cn.com.dranerio.model.QueryResultItem;
import cn.com.dranerio.model.SuggestItem;
import cn.com.dranerio.model.UserDictionaryWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AddUserWordActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.DictJsonHelper;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.NetHelper;
import cn.com.dranerio.utils.UserLocalDictionary;
import cn.com.dranerio.utils.VideoPlayerHelper;
import cn.com.dranerio.utils.WordBookManager;
import cn.com.dranerio.utils.WordHistory;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查单词. The local dictionary gives the base-word row at once, the user's own entry follows it,
 * and the online dictionaries of the app's server add their rows when the settings allow. It is
 * pushed with start (home search bar, word popup) and hosted by WordQueryActivity for the screens
 * that start an activity.
 */
public class Fragment_WordQuery extends BaseBackFragment {
    private static final int REQUEST_ADD_WORD = 100;   // AddWordActivity, started by QueryResultAdapter
    private static final int REQUEST_USER_WORD = 300;  // AddUserWordActivity
    private static final int MSG_INSTALL_PROGRESS = 10001; // sent by LocalDictChecker while unzipping
    /**
     * Passed to SuggestList together with the dictionary's suggest string.
     */
    private static final int SUGGEST_COUNT = 10;

    private View rootView;
    private EditText queryEdit;
    private ListView resultListView;
    private ListView suggestListView;
    private LinearLayout historyPanel;
    private TextKeyboard keyboard;
    private Handler handler;
    private ProgressDialog installDialog;
    private VideoPlayerHelper speechPlayer;
    private WordHistory wordHistory;

    /**
     * Once a lookup has run, index 0 is always the base-word row; showUserWord and
     * showOnlineResult both depend on that.
     */
    private List<QueryResultItem> resultItems = new ArrayList<QueryResultItem>();
    private QueryResultAdapter resultAdapter;
    private List<SuggestItem> suggestItems = new ArrayList<SuggestItem>();
    private SuggestAdapter suggestAdapter;
    private List<String> historyWords = new ArrayList<String>();
    private ArrayAdapter<String> historyAdapter;

    /**
     * Checked in the online callbacks; it changes at the start of every queryWord.
     */
    private String currentWord = "";
    private boolean settingText = false; // text set by the screen itself asks for no suggestions

    /**
     * The word may be empty, and then the screen opens without running a lookup.
     */
    public static Fragment_WordQuery newInstance(String word) {
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        Fragment_WordQuery f = new Fragment_WordQuery();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_query, container, false);
        initHandler();
        initViews();

        // A missing argument bundle or key becomes the empty string, which every later isEmpty
        // check relies on.
        String word = getArguments() != null ? getArguments().getString("word", "") : "";
        setQueryText(word);
        // The dictionary data is unpacked from the assets on first use, before any lookup.
        if (!LocalDictChecker.hasInternalDicts(_mActivity)) {
            installDicts(word);
        } else if (!word.isEmpty()) {
            queryWord(word, true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the online requests tagged with this fragment; clearing rootView below covers
        // any callback that still runs.
        OkGo.getInstance().cancelTag(this);
        if (speechPlayer != null) {
            speechPlayer.release();
        }
        // Pending install runnables and online replies check rootView and skip their work once it
        // is null.
        rootView = null;
        super.onDestroyView();
    }

    private void initHandler() {
        // Created before initViews because the result adapter receives it. It is built on the main
        // thread, so every message runs there, including progress sent from the install worker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INSTALL_PROGRESS) {
                    if (installDialog != null) {
                        // Progress arrives as a percent in the "PERCENT" bundle entry, matching
                        // the dialog's maximum of 100.
                        installDialog.setProgress(msg.getData().getInt("PERCENT"));
                    }
                } else if (msg.what == WordQueryActivity.MSG_TOAST) {
                    // Login and VIP are checked by the player before it speaks.
                    String text = DictTemplates.htmlToText(msg.obj.toString()).replace("\u0301", "").trim();
                    // The text has its HTML removed and its combining acute accents (U+0301)
                    // stripped, so the player gets plain letters; if that leaves nothing, nothing
                    // is spoken.
                    if (!text.isEmpty()) {
                        speechPlayer.playAuthorized(text);
                    }
                } else if (msg.what == WordQueryActivity.MSG_SET_QUERY_TEXT) {
                    // The form the user typed is looked up as it is, without going to its base word.
                    String word = msg.obj == null ? "" : msg.obj.toString();
                    // An empty or null word leaves the current lookup as it is.
                    if (!word.isEmpty()) {
                        setQueryText(word);
                        queryWord(word, false);
                    }
                } else if (msg.what == WordQueryActivity.MSG_QUERY_WORD) {
                    // Queries the word already on screen, not msg.obj, and allows the base-word
                    // swap.
                    queryOnline(currentWord, true);
                } else if (msg.what == WordQueryActivity.MSG_ADD_USER_WORD) {
                    Intent intent = new Intent();
                    intent.setClass(_mActivity, AddUserWordActivity.class);
                    intent.putExtra("word", msg.obj.toString());
                    // REQUEST_USER_WORD is the code onActivityResult below checks before
                    // rebuilding the user's row.
                    _mActivity.startActivityForResult(intent, REQUEST_USER_WORD);
                    _mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (msg.what == WordQueryActivity.MSG_RELAUNCH_WITH_WORD) {
                    // Unlike MSG_SET_QUERY_TEXT, this lookup allows the base-word swap.
                    setQueryText(msg.obj.toString());
                    queryWord(msg.obj.toString(), true);
                }
            }
        };
    }

    private void initViews() {
        setupBackToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        // One player is created per view and released in onDestroyView.
        speechPlayer = new VideoPlayerHelper(_mActivity, null);
        wordHistory = new WordHistory(QianyiApplication.getInstance());

        queryEdit = (EditText) rootView.findViewById(R.id.et_query);
        resultListView = (ListView) rootView.findViewById(R.id.lv_result);
        suggestListView = (ListView) rootView.findViewById(R.id.lv_suggest);
        historyPanel = (LinearLayout) rootView.findViewById(R.id.panel_history);
        ListView historyListView = (ListView) rootView.findViewById(R.id.lv_history);

        // The adapter shares resultItems with this fragment, so rows are changed here and then
        // shown by calling refresh.
        resultAdapter = new QueryResultAdapter(_mActivity, this, resultItems, handler);
        resultListView.setAdapter(resultAdapter);

        suggestAdapter = new SuggestAdapter(_mActivity, R.layout.row_suggest, suggestItems);
        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = suggestItems.get(position).word;
                setQueryText(word);
                queryWord(word, true);
            }
        });

        // History rows reuse the suggestion row layout, with the text in R.id.text1.
        historyAdapter = new ArrayAdapter<String>(_mActivity, R.layout.row_suggest, R.id.text1, historyWords);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = historyWords.get(position);
                setQueryText(word);
                queryWord(word, true);
            }
        });
        // Fills the history once at start; each lookup and the clear button refill it later.
        refreshHistory();

        Button clearHistoryButton = (Button) rootView.findViewById(R.id.btn_clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordHistory.clearHistory();
                refreshHistory();
            }
        });

        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText calls this watcher synchronously, so the flag set in setQueryText
                // silences suggestions for text the screen sets itself.
                if (settingText) {
                    return;
                }
                String text = editable.toString().trim();
                // Empty or whitespace-only text hides the suggestions and shows the history in
                // place of the results.
                if (text.isEmpty()) {
                    suggestListView.setVisibility(View.GONE);
                    showHistory();
                } else {
                    showSuggest(text);
                }
            }
        });
        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryTypedWord();
                    // Returning true consumes the search action so the input method does nothing
                    // more with it.
                    return true;
                }
                return false;
            }
        });
        queryEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The system keyboard takes over from the Russian one.
                if (keyboard != null) {
                    keyboard.hide();
                }
                // Returning false lets the EditText still handle the touch, so focus and the
                // cursor behave as usual.
                return false;
            }
        });

        Button queryButton = (Button) rootView.findViewById(R.id.btn_query);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryTypedWord();
            }
        });

        ImageButton clearButton = (ImageButton) rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher, which switches to the history panel.
                queryEdit.setText("");
                queryEdit.requestFocus();
            }
        });

        ImageButton keyboardButton = (ImageButton) rootView.findViewById(R.id.btn_rukb);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The Russian keyboard is built and shown on the first press; later presses only
                // toggle it.
                if (keyboard == null) {
                    keyboard = new TextKeyboard(_mActivity, rootView, _mActivity, queryEdit, (LinearLayout) rootView.findViewById(R.id.ruKeyboard));
                    // The keyboard's enter key looks the word up.
                    keyboard.setListener(new TextKeyboard.OnKeyboardActionListener() {
                        @Override
                        public int onAction(int code) {
                            queryTypedWord();
                            // The key code is ignored, so any action key on this keyboard runs the
                            // lookup.
                            return 0;
                        }
                    });
                    keyboard.show(false);
                } else {
                    keyboard.toggle();
                }
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the system keyboard for the query field's window; it is also called before the
        // Russian keyboard appears, so the two are not shown together.
        imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
    }

    private void setQueryText(String word) {
        // The flag surrounds setText so the watcher skips suggestions for this one change; the
        // cursor then moves to the end of the word.
        settingText = true;
        queryEdit.setText(word);
        queryEdit.setSelection(word.length());
        settingText = false;
    }

    private void queryTypedWord() {
        String word = queryEdit.getText().toString().trim();
        // The trimmed text is what gets looked up, so a field holding only spaces counts as empty
        // and just shows a toast.
        if (word.isEmpty()) {
            Toast.makeText(_mActivity, "请输入要查询的单词!", Toast.LENGTH_SHORT).show();
            return;
        }
        queryWord(word, true);
    }

    /**
     * Unpacks the dictionary data on a worker thread with a progress dialog, then looks up word
     * when it is not empty.
     */
    private void installDicts(final String word) {
        // The dialog cannot be cancelled, so the user waits until the worker's runnable dismisses
        // it.
        installDialog = new ProgressDialog(_mActivity);
        installDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        installDialog.setMax(100);
        installDialog.setCancelable(false);
        installDialog.setMessage("正在安装本地词库...");
        installDialog.show();

        // The application context outlives the activity, so the worker and its toast do not need
        // the activity to stay alive.
        final Context context = _mActivity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread and reports progress to handler as
                // MSG_INSTALL_PROGRESS; a return value of 0 means success.
                final int result = LocalDictChecker.installInternalDicts(context, handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        installDialog.dismiss();
                        if (result != 0) {
                            Toast.makeText(context, "本地词库安装失败!", Toast.LENGTH_SHORT).show();
                        }
                        // The lookup runs only while the view still exists, and it runs after a
                        // failed install too.
                        if (rootView != null && !word.isEmpty()) {
                            queryWord(word, true);
                        }
                    }
                });
            }
        }).start();
    }

    private void showSuggest(String text) {
        suggestItems.clear();
        // An empty suggest string leaves the list empty, and the suggestion list is then hidden.
        String suggest = LocalDictManager.getDefaultDict().getSuggest(text);
        if (!suggest.isEmpty()) {
            suggestItems.addAll(new SuggestList(suggest, SUGGEST_COUNT).getItems());
        }
        suggestAdapter.notifyDataSetChanged();
        suggestListView.setVisibility(suggestItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showHistory() {
        // Hides the results and shows the history panel; this does not reload the history words.
        resultListView.setVisibility(View.GONE);
        historyPanel.setVisibility(View.VISIBLE);
    }

    private void refreshHistory() {
        historyWords.clear();
        // The list is rebuilt from WordHistory each time instead of being edited in place, so its
        // order is whatever getHistory returns.
        historyWords.addAll(wordHistory.getHistory());
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * The word as the base-word row shows it, which is also what its word-book button saves.
     */
    private String shownWord(String phonetic) {
        // With the accent-colour setting on, a combining acute accent is put before each closing
        // font tag, so the stressed letter keeps its mark once the HTML is stripped. For example,
        // "м<font ...>а</font>ма" gives "ма" + U+0301 + "ма". Word-book checks and saves both go
        // through this method, so a book entry matches only under the same setting.
        if (QianyiApplication.getInstance().isAccentColor()) {
            phonetic = phonetic.replace("</font>", "\u0301</font>");
        }
        return DictTemplates.htmlToText(phonetic);
    }

    /**
     * A backtick follows the stressed letter in the dictionaries; the row shows that letter in
     * a font tag. For example "ма`ма" becomes "м<font ...>а</font>ма".
     */
    private String accentHtml(String word) {
        int i = word.indexOf('`');
        // Only the first backtick marks a letter. A backtick at index 0 has no letter before it
        // and, like any later backticks, is simply dropped.
        if (i > 0) {
            // i - 1 is the stressed letter that gets wrapped, and i + 1 skips the backtick itself.
            word = word.substring(0, i - 1) + "<font color=\"#FF8C00\">" + word.charAt(i - 1) + "</font>" + word.substring(i + 1);
        }
        return word.replace("`", "");
    }

    /**
     * Fills the base-word row from a local entry: the headword with its stress before the first
     * "<br>", the meaning after it.
     */
    private void setBaseEntry(QueryResultItem base, String word, String entry) {
        String head = word;
        String exp = "";
        // An empty entry, meaning the word is not in the local dictionary, keeps the typed word as
        // the headword and leaves the meaning empty.
        if (!entry.isEmpty()) {
            int br = entry.indexOf("<br>");
            head = br >= 0 ? entry.substring(0, br) : entry;
            // br + 4 skips the four characters of "<br>". For "ма`ма<br>mother" the head is
            // "ма`ма" and the meaning is "mother"; without "<br>" the whole entry becomes the
            // head.
            exp = br >= 0 ? entry.substring(br + 4) : "";
        }
        base.word = word;
        base.headword = accentHtml(head);
        // In the meaning, backticks become combining acute accents rather than font tags.
        base.explanation = exp.replace('`', '\u0301');
        // The word-book flag is checked against the shown form, the same string a later save uses.
        base.extras.put("wordbook", WordBookManager.getInstance().hasWord(shownWord(base.headword)) ? "true" : "false");
    }

    /**
     * Puts the user's own entry for the current word, if any, right after the base-word row.
     */
    private void showUserWord() {
        // Counting down from the end to 1 keeps index 0, the base row, and stops removals from
        // shifting rows not yet visited; status 3 marks a user-entry row.
        for (int i = resultItems.size() - 1; i > 0; i--) {
            if (resultItems.get(i).status == 3) {
                resultItems.remove(i);
            }
        }
        // Requires the base row to exist; both callers make sure resultItems is not empty first.
        QueryResultItem base = resultItems.get(0);
        UserDictionaryWord userWord = UserLocalDictionary.findWord(currentWord);
        // Tells the adapter, as a string flag, whether a user entry exists.
        base.extras.put("userword", userWord != null ? "true" : "false");
        if (userWord != null) {
            QueryResultItem item = new QueryResultItem();
            item.status = 3;
            item.found = true;
            item.word = userWord.word;
            item.headword = userWord.word;
            item.explanation = userWord.explanation;
            item.extras = new HashMap<String, String>();
            item.extras.put("userExample", userWord.example);
            item.extras.put("userGrammar", userWord.grammar);
            // Index 1 keeps the user row directly under the base row and ahead of any online rows.
            resultItems.add(1, item);
        }
    }

    /**
     * Shows the local entry and the user's entry at once, then asks the online dictionaries when
     * the settings say so. toBaseWord lets the server's base word of an inflected form replace it.
     */
    private void queryWord(String word, boolean toBaseWord) {
        QianyiApplication app = QianyiApplication.getInstance();
        // Drops any request still running for an earlier word before the rows are rebuilt.
        OkGo.getInstance().cancelTag(this);
        suggestListView.setVisibility(View.GONE);
        if (keyboard != null) {
            keyboard.hide();
        }
        hideSoftInput();

        currentWord = word;
        // Each lookup is pushed to the history before the rows change, and the visible history
        // list is then refilled from it.
        wordHistory.push(word);
        refreshHistory();

        // The rows are rebuilt from scratch: the base row, then the user row, then any online rows
        // that arrive.
        resultItems.clear();
        QueryResultItem base = new QueryResultItem();
        // Status 0 marks the base-word row and 3 the user's row; online rows keep the types they
        // arrive with.
        base.status = 0;
        base.found = true;
        base.extras = new HashMap<String, String>();
        String entry = LocalDictManager.getDefaultDict().queryWord(word);
        setBaseEntry(base, word, entry);
        resultItems.add(base);
        showUserWord();

        // A word found here goes into the default word book when the setting asks for it.
        String shown = shownWord(base.headword);
        // Saves only when the local dictionary had an entry, auto-save is on and the book does not
        // yet hold the shown form, so looking up the same word again adds nothing.
        if (!entry.isEmpty() && app.isAutoSaveToWordBook() && !WordBookManager.getInstance().hasWord(shown)) {
            if (WordBookManager.getInstance().addWord(shown, DictTemplates.htmlToText(base.explanation), -1L)) {
                // The flag turns on only if addWord reports success.
                base.extras.put("wordbook", "true");
            }
        }

        boolean autoQueryNet = app.isAutoQueryNet();
        // With auto-query off the row offers an online-query button; with it on, the row shows the
        // waiting state at once.
        base.extras.put("showQueryNet", autoQueryNet ? "false" : "true");
        base.extras.put("showWait", autoQueryNet ? "true" : "false");
        // showExtent stays false until showOnlineResult knows whether more rows exist.
        base.extras.put("showExtent", "false");

        historyPanel.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        resultAdapter.refresh(true);

        // When automatic lookup is off, online rows come only from a later queryOnline call, such
        // as the one MSG_QUERY_WORD triggers.
        if (autoQueryNet) {
            queryOnline(word, toBaseWord);
        }
    }

    private void queryOnline(final String word, final boolean toBaseWord) {
        // Without a base row there is nowhere to record the online state.
        if (resultItems.isEmpty()) {
            return;
        }
        final QueryResultItem base = resultItems.get(0);
        String url;
        try {
            // The word is url-encoded before it goes into the pattern; if encoding fails, the
            // online query ends with a toast and the flags stay as they were.
            url = NetHelper.buildUrl(String.format(ConstantUrls.DICT_QUERY_URL, LanguageHelper.urlEncode(word)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.encodingfailed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Switches the base row from the query button to the waiting state before the request goes
        // out.
        base.extras.put("showQueryNet", "false");
        base.extras.put("showWait", "true");
        resultAdapter.refresh(true);

        // Tagged with this fragment so queryWord and onDestroyView can cancel it; every word
        // shares the cache key "qianyi_dict".
        OkGo.<String>get(url)
                .tag(this)
                .cacheKey("qianyi_dict")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply for a word that is no longer shown is dropped.
                        if (word.equals(currentWord) && rootView != null) {
                            showOnlineResult(response.body(), toBaseWord);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Brings back the query button so the user can try again; this is skipped
                        // if the screen has moved to another word.
                        if (word.equals(currentWord) && rootView != null) {
                            base.extras.put("showWait", "false");
                            base.extras.put("showQueryNet", "true");
                            resultAdapter.refresh(true);
                            Toast.makeText(_mActivity, "网络数据错误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adds the server's dictionaries as rows of their own type (1 text, 2 HTML), leaving out those
     * switched off in 词库配置; an inflected form is shown through its base word when 变形词还原 is
     * on.
     */
    private void showOnlineResult(String body, boolean toBaseWord) {
        QianyiApplication app = QianyiApplication.getInstance();
        QueryResultItem base = resultItems.get(0);
        // The waiting state ends whether or not the reply parses.
        base.extras.put("showWait", "false");

        DictJsonHelper result = new DictJsonHelper();
        // Rows are added only when the reply parses and has code 0; otherwise only the local and
        // user rows remain.
        if (result.parseResult(body) && result.code == 0) {
            // The base-word swap needs four things: the caller allows it, the server reports
            // transform 1, it gives a non-empty base word, and the "dict_grammar" dictionary is
            // enabled.
            if (toBaseWord && result.transform == 1 && !result.word.isEmpty() && app.isDictEnabled("dict_grammar")) {
                // The base row is refilled from the local entry of the server's base word, which
                // also resets its word-book flag for that word.
                setBaseEntry(base, result.word, LocalDictManager.getDefaultDict().queryWord(result.word));
                base.extras.put("transform", "1");
                base.extras.put("queryword", result.queryWord);
                // Accented forms become HTML through accentHtml; an empty accent falls back to the
                // plain word.
                base.extras.put("wordHtml", result.accent.isEmpty() ? result.word : accentHtml(result.accent));
                base.extras.put("wordQueryHtml", result.queryWordAccent.isEmpty() ? result.queryWord : accentHtml(result.queryWordAccent));
            }
            for (QueryResultItem item : DictJsonHelper.parseDictList(body)) {
                String dictId = item.extras.get("id");
                // Rows without an id are always kept; rows with one are kept only if that
                // dictionary is enabled.
                if (dictId == null || app.isDictEnabled(dictId)) {
                    resultItems.add(item);
                }
            }
        }
        // The count includes the user's row, so a user entry on its own also turns the flag on.
        base.extras.put("showExtent", resultItems.size() > 1 ? "true" : "false");
        resultAdapter.refresh(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results that are not RESULT_OK, an empty result list and a destroyed view.
        if (resultCode != Activity.RESULT_OK || resultItems.isEmpty() || rootView == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_WORD) {
            QueryResultItem base = resultItems.get(0);
            // The word-book state is read again rather than assumed, using the same shown form as
            // the save path.
            base.extras.put("wordbook", WordBookManager.getInstance().hasWord(shownWord(base.headword)) ? "true" : "false");
            resultAdapter.refresh(true);
        } else if (requestCode == REQUEST_USER_WORD) {
            // Rebuilds the user row from storage and replaces any earlier one.
            showUserWord();
            resultAdapter.refresh(true);
        }
    }
}
