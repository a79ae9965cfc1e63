/*
 * Runs a Chinese–Russian translation screen: text typed in the input field, by the system keyboard
 * or a custom Russian keyboard, is sent by translate() as a POST request, and the reply is shown
 * in a result panel. The language direction comes from the setting stored in QianyiApplication,
 * which the popup menu writes and translate() and updateLanguageLabel() read. Four panels (wait,
 * error, history, result) are switched only through showPanel, and each translation or history tap
 * updates both TranslateHistoryManager and the in-memory list behind the history ListView.
 * initViews looks up every view in rootView, so it needs onCreateView to have run first.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.TranslateHistoryAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.TranslateHistoryItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.DotsTextView;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.DialogHelper;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.NetHelper;
import cn.com.dranerio.utils.TranslateHistoryManager;
import cn.com.dranerio.utils.VideoPlayerHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that taps on the history ListView, registered in initViews,
 * land in onItemClick.
 */
public class Fragment_QianyiTranslate extends BaseMainFragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private LinearLayout historyPanel;
    private LinearLayout errorPanel;
    private LinearLayout resultPanel;
    private RelativeLayout waitPanel;
    private EditText sourceInput;
    private TextView resultText;
    private Button languageButton;
    private PopupMenu languageMenu;
    private Menu languageMenuItems;
    private ImageButton ruKeyboardButton; //俄文键盘
    private Button translateButton;
    private ImageButton speakSourceButton;
    private ImageButton speakResultButton;
    private VideoPlayerHelper speechPlayer;
    private DotsTextView waitView;
    private Button clearButton;
    private RippleView retryButton;
    private ImageButton historyButton;
    private ListView historyListView;
    /**
     * The history adapter is built over this list object, and refreshHistory and addHistory change
     * it in place before notifying the adapter; it is null until initViews creates it.
     */
    private List<TranslateHistoryItem> translateHistoryItems;
    private TranslateHistoryAdapter historyAdapter;
    /**
     * Stays null until the Russian keyboard button is first pressed, which is why translate and
     * the input's touch listener check it before calling hide.
     */
    private TextKeyboard keyboard = null;


    /**
     * Reloads the whole stored history; clear plus addAll keeps the list object the adapter holds.
     * It runs at startup and after the user confirms clearing the history.
     */
    private void refreshHistory() {
        translateHistoryItems.clear();
        translateHistoryItems.addAll(TranslateHistoryManager.getHistory());
        historyAdapter.notifyDataSetChanged();
    }

    public Fragment_QianyiTranslate() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static Fragment_QianyiTranslate newInstance() {
        Fragment_QianyiTranslate fragment = new Fragment_QianyiTranslate();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //控制几个不同的panel出现和隐藏
    private void showPanel(int type) {
        if (type == 0) {
            //显示waitPanel
            if (!waitPanel.isShown()) {
                waitPanel.setVisibility(View.VISIBLE);
                // Starting only when not already playing avoids restarting an animation that is
                // already running.
                if (!waitView.isPlaying())
                    waitView.start();
            }
            //下面已有的panel一起隐藏
            if (errorPanel.isShown()) {
                errorPanel.setVisibility(View.GONE);
            }
            if (historyPanel.isShown()) {
                historyPanel.setVisibility(View.GONE);
            }
            if (resultPanel.isShown()) {
                resultPanel.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            //显示errorPanel
            if (waitPanel.isShown()) {
                waitPanel.setVisibility(View.GONE);
            }
            if (!errorPanel.isShown()) {
                errorPanel.setVisibility(View.VISIBLE);
            }
            //其余panel隐藏
            if (historyPanel.isShown()) {
                historyPanel.setVisibility(View.GONE);
            }
            if (resultPanel.isShown()) {
                resultPanel.setVisibility(View.GONE);
            }
            if (waitView.isPlaying()) {
                waitView.stop();
            }
        } else if (type == 2) {
            //显示historyPanel
            if (waitPanel.isShown()) {
                waitPanel.setVisibility(View.GONE);
            }
            if (errorPanel.isShown()) {
                errorPanel.setVisibility(View.GONE);
            }
            if (!historyPanel.isShown()) {
                historyPanel.setVisibility(View.VISIBLE);
            }

            if (resultPanel.isShown()) {
                resultPanel.setVisibility(View.GONE);
            }
            if (waitView.isPlaying()) {
                waitView.stop();
            }


        } else if (type == 3) {
            //显示resultPanel
            if (waitPanel.isShown()) {
                waitPanel.setVisibility(View.GONE);
            }
            if (errorPanel.isShown()) {
                errorPanel.setVisibility(View.GONE);
            }
            if (historyPanel.isShown()) {
                historyPanel.setVisibility(View.GONE);
            }

            if (!resultPanel.isShown()) {
                resultPanel.setVisibility(View.VISIBLE);
            }

            if (waitView.isPlaying()) {
                waitView.stop();
            }


        }
    }

    /**
     * The system input method is hidden first so it does not sit on top of the custom keyboard.
     * The first call builds the TextKeyboard, tied to sourceInput and to the container
     * R.id.ruKeyboard, which is looked up in the activity rather than in rootView. Later calls
     * only toggle it.
     */
    private void toggleKeyboard() {
        //先隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) _mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0); //强制隐藏键盘




        //显示我们自己的
        if (keyboard == null) {
            keyboard = new TextKeyboard(_mActivity, null, _mActivity,
                                        sourceInput, (LinearLayout) _mActivity.findViewById(R.id.ruKeyboard));
            keyboard.setListener(new TextKeyboard.OnKeyboardActionListener() {
                @Override
                public int onAction(int code) {
                    translate();
                    return 0;
                }
            });
            keyboard.show(false);
        } else {
            keyboard.toggle();
        }


    }

    /**
     * Validates the input, picks the language pair, shows the wait panel and sends one request
     * whose callbacks update the panels and history. Input that is empty after trimming (for
     * example only spaces) shows a toast and sends nothing, and so does text that fails URL
     * encoding.
     */
    private void translate() {
        if (keyboard != null) {
            keyboard.hide(); //点击翻译的话，自动隐藏键盘
        }
        final String text = sourceInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(_mActivity.getApplicationContext(), "请输入要翻译的句子!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String encodedText;
        try {
            encodedText = LanguageHelper.urlEncode(text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity.getApplicationContext(), "您输入的内容可能包含无法解析的字符，请删除特殊符号！", Toast.LENGTH_SHORT).show();
            //生成失败了
            return;
        }
        // Clearing the old result matters later: if the reply cannot be parsed, the history entry
        // is saved with this empty string.
        resultText.setText("");
        final InputMethodManager imm = (InputMethodManager) _mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0); //强制隐藏键盘

        //显示wait
        showPanel(0);
        // showPanel(0) starts the animation only when the wait panel was hidden, so this call
        // covers a wait panel that is already visible.
        waitView.start();

        //生成来源和去向语种
        String sourceLang = "zh";
        String destinationLang = "ru";
        QianyiApplication qianyiApplication = QianyiApplication.getInstance();
        String language = qianyiApplication.getLanguage();
        if (language.compareToIgnoreCase("chs_to_ru") == 0) {
            sourceLang = "zh";
            destinationLang = "ru";
        } else if (language.compareToIgnoreCase("ru_to_chs") == 0) {
            sourceLang = "ru";
            destinationLang = "zh";
        } else if (language.compareToIgnoreCase("ru_chs_auto") == 0) {
            // In auto mode the direction comes from the trimmed input text, not from the stored
            // setting: mostly Chinese text goes to Russian, anything else to Chinese.
            if (LanguageHelper.isMostlyChinese(text)) {
                sourceLang = "zh";
                destinationLang = "ru";
            } else {
                sourceLang = "ru";
                destinationLang = "zh";
            }
        } else {
            sourceLang = "ru";
            destinationLang = "zh";
        }

        // Disabled until the request finishes; both onError and onSuccess enable it again.
        translateButton.setEnabled(false);

        // Parameters: q is the URL-encoded text, c the fixed client name "android", v the app
        // version, f and t the source and target language codes. tag(this) ties the request to
        // this fragment for OkGo's cancel-by-tag.
        OkGo.<String>post(NetHelper.buildUrl(ConstantUrls.TRANSLATE_URL))
            .tag(this)
            .cacheKey("translate")
            .cacheMode(CacheMode.DEFAULT)
            .params("q", encodedText)
            .params("c", "android")
            .params("v", AppInformation.getVersion(_mActivity))
            .params("f", sourceLang)
            .params("t", destinationLang)
            .execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    // A failed request still goes into history, with an empty translation. The
                    // error panel's retry button then calls translate again with whatever the
                    // input holds at that moment.
                    super.onError(response);
                    addHistory(text, "");

                    showPanel(1); //显示错误
                    translateButton.setEnabled(true);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // The result panel is shown and the button enabled before parsing, so a parse
                    // failure still leaves the result panel visible, with an empty result.
                    String resultString = response.body();
                    //停止波点
                    waitView.stop();
                    showPanel(3);

                    translateButton.setEnabled(true);
                    JSONObject obj;
                    try {
                        obj = new JSONObject(resultString);
                        //检查错误代码
                        String errCode = null;
                        // org.json's getString throws when "error_code" is absent, and the inner
                        // catch treats that as "no error". When the code is present, the toast is
                        // shown and the early return skips addHistory.
                        try {
                            errCode = obj.getString("error_code");
                            if (errCode != null) {
                                //有翻译的错误码
                                System.out.println("出错代码:" + errCode);
                                String errMsg = obj.getString("error_msg");
                                if (errMsg != null) {
                                    System.out.println("出错信息:" + obj.getString("error_msg"));
                                }
                                Toast.makeText(_mActivity.getApplicationContext(), "查询过程中发生错误", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception ex) {
                            //没有错误码
                        }

                        // Expects a shape like {"trans_result":[{"dst":"..."}]}; only the first
                        // array element is read. A missing key throws JSONException, which the
                        // outer catch turns into the error toast.
                        JSONArray transResult = (JSONArray) obj.get("trans_result");
                        JSONObject outputObj = (JSONObject) transResult.get(0);
                        String output = outputObj.getString("dst");
                        if (output != null && !output.equals("")) {
                            System.out.println("服务器返回:" + output);
                            resultText.setText(output);
                        } else {
                            Toast.makeText(_mActivity.getApplicationContext(), "查询过程中发生错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(_mActivity.getApplicationContext(), "查询过程中发生错误", Toast.LENGTH_SHORT).show();
                    }
                    // Saves whatever resultText holds: the translation, or "" when the error toast
                    // path was taken after translate cleared it.
                    addHistory(text, resultText.getText().toString());
                }

            });
    }


    //控制左上角语种选择的标题更新
    private void updateLanguageLabel() {
        QianyiApplication qianyiApplication = QianyiApplication.getInstance();
        String language = qianyiApplication.getLanguage();
        if (language.compareToIgnoreCase("chs_to_ru") == 0) {
            languageButton.setText(R.string.chs_to_ru);
        } else if (language.compareToIgnoreCase("ru_to_chs") == 0) {
            languageButton.setText(R.string.ru_to_chs);
        } else if (language.compareToIgnoreCase("ru_chs_auto") == 0) {
            languageButton.setText(R.string.ru_chs_auto);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_qianyi_translate, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TranslateHistoryItem item = translateHistoryItems.get(position);
        showPanel(3);
        sourceInput.setText(item.source);
        resultText.setText(item.destination);

        addHistory(item.source, item.destination);
    }


    /**
     * Stores the pair through TranslateHistoryManager, removes every in-memory entry with the same
     * source ignoring case, then puts the returned item first. The i-- re-checks the element that
     * slid into the removed slot: with [a, A, b] and source "a", i=0 removes a, stays at 0,
     * removes A, and the list ends as [new, b].
     */
    void addHistory(String source, String destination) {
        TranslateHistoryItem item = TranslateHistoryManager.addItem(source, destination);
        for (int i = 0; i < translateHistoryItems.size(); i++) {
            if (translateHistoryItems.get(i).source.compareToIgnoreCase(source) == 0) {
                translateHistoryItems.remove(i);
                i--;
            }
        }
        translateHistoryItems.add(0, item);

        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {

        //找到左上角语种选择的按钮
        languageButton = (Button) rootView.findViewById(R.id.btn_type);
        // The popup menu is anchored to the language button; its items are inflated into it just
        // below.
        languageMenu = new PopupMenu(_mActivity, languageButton);


        //找到等待动画控件
        waitView = (DotsTextView) rootView.findViewById((R.id.waitView));

        languageMenuItems = languageMenu.getMenu();
        _mActivity.getMenuInflater().inflate(R.menu.menu_translate_language, languageMenuItems);

        //找到声音播放器
        speechPlayer = new VideoPlayerHelper(_mActivity, rootView, R.id.player_view);

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageMenu.show();
            }
        });

        languageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each item stores one of the three setting strings that translate and
                // updateLanguageLabel compare against.
                switch (menuItem.getItemId()) {
                case R.id.chs_to_ru://中文->俄文
                    Toast.makeText(_mActivity, "中文->俄文", Toast.LENGTH_LONG).show();
                    QianyiApplication.getInstance().setLanguage("chs_to_ru");
                    break;
                case R.id.ru_to_chs://俄文->中文
                    Toast.makeText(_mActivity, "俄文->中文", Toast.LENGTH_LONG).show();
                    QianyiApplication.getInstance().setLanguage("ru_to_chs");
                    break;
                case R.id.ru_chs_auto:
                    Toast.makeText(_mActivity, "自动", Toast.LENGTH_LONG).show();
                    QianyiApplication.getInstance().setLanguage("ru_chs_auto");

                    break;
                default:
                    break;
                }
                // Runs for any item id, including ids not matched above, so the label always
                // reflects the stored setting.
                updateLanguageLabel();
                return false;
            }
        });


        translateButton = (Button) rootView.findViewById(R.id.btn_tran); //翻译按钮
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                translate();
            }
        });
        sourceInput = (EditText) rootView.findViewById(R.id.et_value);
        // Returning false lets the EditText handle the touch as usual (focus, cursor, system
        // keyboard) after the custom keyboard is hidden.
        sourceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //只要编辑框被触摸，就隐藏我们自己的键盘
                if (keyboard != null)
                    keyboard.hide();
                return false;
            }
        });
        resultText = (TextView) rootView.findViewById(R.id.et_result);
        // Sets the label from the setting already stored when the view is built.
        updateLanguageLabel();

        bindRuKeyboardButton(rootView);

        //查询失败或连接失败，这个是重试按钮
        retryButton = (RippleView) rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                translate();
            }
        });

        errorPanel = (LinearLayout) rootView.findViewById(R.id.panelError);
        // The error, wait and result panels start hidden. The history panel is left at its layout
        // visibility, so history is what shows first.
        errorPanel.setVisibility(View.GONE); //首次加载时强制隐藏

        //历史面板
        historyPanel = (LinearLayout) rootView.findViewById(R.id.panelHistory);

        //该等待面板居中DotsTextView这个等待控件
        waitPanel = (RelativeLayout) rootView.findViewById(R.id.panelWait);
        waitPanel.setVisibility(View.GONE); //初始化时隐藏该面板

        //结果显示面板
        resultPanel = (LinearLayout) rootView.findViewById(R.id.panelResult);
        resultPanel.setVisibility(View.GONE); //初始化时隐藏该面板

        clearButton = (Button) rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the input also fires the text watcher, which switches to the history
                // panel.
                sourceInput.setText("");
                sourceInput.requestFocus();
            }
        });




        ImageButton clearHistoryButton = (ImageButton) rootView.findViewById(R.id.btn_clearhistory);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button acts: it clears the stored history and then reloads the
                // now empty list. Cancel does nothing.
                DialogHelper.showOkCancelDialog(_mActivity, "清空记录", "确定清空查询记录吗?", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //首先清空数据库的历史记录
                        TranslateHistoryManager.clearAll();
                        refreshHistory();

                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }
        });

        historyButton = (ImageButton) rootView.findViewById(R.id.btn_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel(2); //显示历史记录
            }
        });
        historyListView = (ListView) rootView.findViewById(R.id.lv_translate_history);
        translateHistoryItems = new ArrayList<>();
        historyAdapter = new TranslateHistoryAdapter(_mActivity, translateHistoryItems);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);

        refreshHistory();

        sourceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String source = sourceInput.getText().toString().trim();
                if (source.length() == 0) {
                    //显示历史记录
                    showPanel(2);
                }
            }
        });

        speakSourceButton = rootView.findViewById(R.id.btn_speak_src);
        speakSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String source = sourceInput.getText().toString().trim();
                if (!source.isEmpty()) {
                    // Plays the trimmed source text; blank input only shows a toast.
                    speechPlayer.playAuthorized(source);
                } else {
                    Toast.makeText(_mActivity, "请输入点内容再点发音吧！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        speakResultButton = rootView.findViewById(R.id.btn_speak_dest);
        speakResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = resultText.getText().toString().trim();
                if (!result.isEmpty()) {
                    // Plays the trimmed result text, so speech needs a translation shown first.
                    speechPlayer.playAuthorized(result);
                } else
                    Toast.makeText(_mActivity, "请先翻译出结果再发音吧！", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Searches the given view for the keyboard button; initViews passes rootView.
     */
    public void bindRuKeyboardButton(View view) {
        //绑定一个自制俄文键盘
        ruKeyboardButton = view.findViewById(R.id.btn_rukb);
        ruKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });


    }

    /**
     * A single-method callback that receives a selected Uri; nothing in this class implements or
     * calls it.
     */
    public interface UriCallback {
        public void onUriSelected(Uri uri);
    }


}
