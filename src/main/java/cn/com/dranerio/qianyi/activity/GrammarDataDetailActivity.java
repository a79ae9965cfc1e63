/*
 * Shows one article, read from a file, in a WebView with a simulated progress bar. onCreate takes
 * the file name and title from the intent extras, reads the file through ArticleFileReader and
 * loads the text into the WebView as HTML. DetailWebViewClient starts LoadProgressTimer when a
 * page starts and stops it when the page finishes; the client and the timer share the progress
 * counter and the progress bar. The back key steps back through the WebView history before closing
 * the screen, and pause and resume are passed on to the WebView by reflection.
 */
package cn.com.dranerio.qianyi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.ArticleFileReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GrammarDataDetailActivity extends BaseActivity {

    private WebView webView;
    /**
     * The empty default means nothing is loaded when the "fileName" extra is missing; the isEmpty
     * check in onCreate depends on it.
     */
    private String fileName="";
    private ProgressBar progressBar;
    /**
     * Simulated progress shared by the timer and the client: it rises by one on each tick and goes
     * back to 0 when a page finishes.
     */
    private int progress =0;
    /**
     * Created on the first page start and reused for every later page.
     */
    private LoadProgressTimer progressTimer;
    private String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_article);
        super.onCreate(savedInstanceState);

        this.webView = (WebView) this.findViewById(R.id.mwebview);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null && bundle.getString("fileName")!=null) {
            this.fileName = bundle.getString("fileName");
        }
        if(bundle!=null && bundle.getString("Title")!=null) {
            this.title = bundle.getString("Title");
        }
        this.setTitleText(this.title);

        this.setupBackButton();

        // Without a file name the WebView stays blank and no clients are installed.
        if (!TextUtils.isEmpty(this.fileName)) {

            this.webView.getSettings().setJavaScriptEnabled(true);

            this.webView.setWebViewClient(new DetailWebViewClient());
            this.webView.setWebChromeClient(new WebChromeClient());

            String renderText= ArticleFileReader.readFile(this.fileName);
            // The HTML is loaded as data, not from a URL, so relative links and resources in it
            // resolve against BASE_URL; the null history URL makes about:blank the history entry.
            webView.loadDataWithBaseURL(ConstantUrls.BASE_URL, renderText, "text/html", "utf8",null);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView's own history and closes the screen only when there is none
        // left; returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Utils.finishActivity(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public void onPause() {
        super.onPause();

        try{
            // The WebView's onPause is looked up and called by reflection, and any failure is only
            // printed, so pausing the activity goes on regardless.
            Method onPause = this.webView.getClass().getMethod("onPause");
            onPause.invoke( this.webView );
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }catch(InvocationTargetException e){
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Matches onPause, so the WebView resumes together with the activity.
            Method onResume = this.webView.getClass().getMethod("onResume");
            onResume.invoke(this.webView);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }catch(InvocationTargetException e){
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the fake progress, fills the bar and hides it; setting progress back to 0 lets
            // the next page start from empty.
            progressTimer.cancel();
            progress = 0;
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 15000 ms with 50 ms ticks allows up to 300 ticks; progress reaches 100 after about
            // 100 ticks, roughly 5 seconds, and the bar is then hidden.
            if(progressTimer==null) {
                // 开启计时器
                progressTimer = new LoadProgressTimer(15000, 50);
            }
            progressTimer.start();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    private class LoadProgressTimer extends CountDownTimer {

        public LoadProgressTimer(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // If a page takes the full 15 s, the counter is pinned at 100 and the bar is hidden
            // even though the page has not finished.
            progress = 100;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Post-increment shows the old value, so at 99 the bar shows 99 and the counter
            // becomes 100; the next tick hides the bar instead of going on.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress++);
            }
        }

    }

}
