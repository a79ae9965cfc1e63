/*
 * Offers transliteration lookup plus a list of five bundled reference files that open in
 * YinyiDataDetailActivity. search hides both keyboards, URL-encodes the query, swaps the data list
 * for the result area and fetches through OkGo, caching each reply under a key built from the
 * encoded query, then fills an asset HTML template with the reply and loads it into the WebView.
 * The clear button swaps the views back. A CountDownTimer moves the progress bar between the
 * page-start and page-finish callbacks, and the on-screen keyboard is created only on its first
 * use.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dranerio.adapter.YinyiDataAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.NetHelper;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import grammar.GrammarItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YinyiActivity extends WebBaseActivity implements AdapterView.OnItemClickListener {

    private ListView dataList;
    private List<GrammarItem> dataItems;
    private YinyiDataAdapter adapter;

    private ImageView searchButton;
    private EditText searchText;
    private WebView webView;
    private ImageView clearButton;
    private ImageButton keyboardButton;

    private LinearLayout resultLayout;
    private RelativeLayout dataLayout;
    private TextKeyboard keyboard;

    /**
     * Created on the first page start and reused for later pages; progressValue is the bar value
     * its ticks advance.
     */
    private ProgressTimer progressTimer;
    private ProgressBar progressBar;
    private int progressValue = 0;

    private void search() {
        // Hides the system keyboard and the custom one so the result area is not covered.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        if (keyboard != null) {
            keyboard.hide();
        }

        String key = searchText.getText().toString().trim();
        // A blank query does nothing: no layout switch and no request.
        if (key.isEmpty())
            return;

        try {
            // Encoding happens before the layout switch, so input that cannot be encoded leaves
            // the data list showing and only raises a toast.
            key = LanguageHelper.urlEncode(key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastUtils.show("您输入的内容可能包含无法解析的字符，请删除特殊符号！");
            return;
        }

        dataLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        String url = ConstantUrls.YINYI_URL + key;

        // Cancelling the dialog with Back cancels every OkGo request tagged with this activity,
        // which includes the request sent below.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(YinyiActivity.this);
            }
        });
        progressDialog.setMessage("正在查询...");
        progressDialog.show();

        // 发起GET请求查询音译
        OkGo.<String>get(NetHelper.buildUrl(url))
                .tag(this)
                .cacheKey("qianyi_yinyi" + key)   //根据cacheKey保存缓存
                .cacheMode(CacheMode.DEFAULT)   //Default情况下：不存在缓存，发起请求，请求成功,缓存处理,请求失败,抛出错误
                .execute(new StringCallback() {

                    // 请求失败
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failure only shows a toast; the result area stays visible with
                        // whatever it held before.
                        ToastUtils.show("网络数据错误！");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            Activity ownerActivity = progressDialog.getOwnerActivity();
                            if (ownerActivity != null && !ownerActivity.isFinishing())
                                progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        String result = response.body();
                        // The reply body replaces the {content} placeholder in the bundled
                        // template before display.
                        String html = DictTemplates.readAssetLines(YinyiActivity.this, "template_yinyi.html").replace("{content}", result);

                        // Using BASE_URL as the base lets relative links and resources in the
                        // reply resolve against that address.
                        webView.loadDataWithBaseURL(ConstantUrls.BASE_URL, html, "text/html", "utf8", null);

                        // As in onError, the dialog is dismissed only while it shows and its owner
                        // is not finishing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            Activity ownerActivity = progressDialog.getOwnerActivity();
                            if (ownerActivity != null && !ownerActivity.isFinishing())
                                progressDialog.dismiss();
                        }

                    }
                });
    }

    private void toggleKeyboard() {

        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The system keyboard is hidden first so it and the custom keyboard never show together.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

        // The first press builds the keyboard over the ruKeyboard layout and shows it; later
        // presses only toggle it.
        if (keyboard == null) {
            keyboard = new TextKeyboard(this, null, this, searchText, (LinearLayout) findViewById(R.id.ruKeyboard));
            // Any action the custom keyboard reports runs a search on the current text.
            keyboard.setListener(new TextKeyboard.OnKeyboardActionListener() {

                @Override
                public int onAction(int button) {
                    // 直接搜索输入的内容
                    search();
                    return 0;
                }
            });
            keyboard.show(false);
        } else {
            keyboard.toggle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinyi);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        resultLayout = (LinearLayout) findViewById(R.id.llResult);
        dataLayout = (RelativeLayout) findViewById(R.id.rlData);

        keyboardButton = findViewById(R.id.keyboardBtn);

        dataList = (ListView) findViewById(R.id.lv_yinyidata);

        dataItems = new ArrayList();
        // Arguments are type, title and asset file name; all three are passed on to the detail
        // screen when the row is tapped.
        dataItems.add(new GrammarItem(0, "常用俄语名译法", "yinyi/data1.qdd"));
        dataItems.add(new GrammarItem(0, "城市及边境地名", "yinyi/data2.qdd"));
        dataItems.add(new GrammarItem(1, "俄汉人名音译表", "yinyi/data5.qdd"));
        dataItems.add(new GrammarItem(0, "俄文人名象征的美好含义", "yinyi/data3.qdd"));
        dataItems.add(new GrammarItem(0, "拼音与俄语对照表", "yinyi/data4.qdd"));

        adapter = new YinyiDataAdapter(this, dataItems);
        dataList.setAdapter(adapter);
        dataList.setOnItemClickListener(this);

        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, hence the check before reading its key code.
                // Only Enter's key-down searches, so one press sends one query. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboard != null) {
                    keyboard.hide();
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // places the cursor while the custom keyboard closes.
                return false;
            }
        });


        searchButton = (ImageView) findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        clearButton = (ImageView) findViewById(R.id.clearBtn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the data list again and refocuses the emptied box for a new query.
                dataLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);

                searchText.setText("");
                searchText.requestFocus();
            }
        });

        setupBackButton();
        setTitleText("音译");

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 让页面自适应宽度，不支持缩放

        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        settings.setJavaScriptEnabled(true); // 允许js执行

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The screen starts on the data list; the result area appears only once a search is made.
        dataLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's fields go to the detail screen as extras named title, type and
        // fileName.
        GrammarItem item = (GrammarItem) adapter.getItem(position);
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", item.title);
        contentValues.put("type",item.type);
        contentValues.put("fileName", item.fileName);
        Utils.startActivity(this, YinyiDataDetailActivity.class, contentValues);
    }

    /**
     * Simulates page-load progress: each tick raises progressValue by one, so with the 50 ms
     * interval set in onPageStarted the bar reaches 100 after 100 ticks, about 5 seconds into the
     * 15-second run, and later ticks only hide it.
     */
    private class ProgressTimer extends CountDownTimer {

        public ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the 15 seconds run out the bar is hidden at whatever value it had reached.
            progressValue = 100;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (progressValue == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                // Sets the current value and then increments, so the bar shows 0, 1, 2 and so on.
                progressBar.setProgress(progressValue++);
            }
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A finished page stops the timer, resets progressValue to 0 for the next page and
            // hides the bar.
            progressTimer.cancel();
            progressValue = 0;
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The timer is made once; later page starts restart the same timer, which continues
            // from progressValue as onPageFinished last left it.
            if (progressTimer == null)
                progressTimer = new ProgressTimer(15000, 50);

            progressTimer.start();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // 当打开url时，默认用自带的webview打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }
}
