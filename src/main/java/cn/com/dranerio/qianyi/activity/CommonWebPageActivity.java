/*
 * Loads the URL from the "URL" extra in a WebView with JavaScript enabled, after copying the login
 * cookies into it. PageClient drives a progress bar from a CountDownTimer and switches between the
 * page and an error layout when a load finishes. Links that contain a fixed marker string open
 * LoginActivity with request code 100, and a successful login refreshes the profile, copies
 * cookies again and reloads. Page scripts can call playSound and stopSound through the "java_obj"
 * bridge. The back key steps through web history before closing the activity.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.VideoPlayerHelper;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonWebPageActivity extends WebBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * When this stays empty because no "URL" extra was given, nothing is loaded and the bridge is
     * not installed.
     */
    private String url = "";
    private ProgressTimer mProgressTimer;
    /**
     * Runs from 0 to 100. It is shared by ProgressTimer, which raises it, and PageClient, which
     * resets it.
     */
    private int progress = 0;
    private RelativeLayout errorLayout;
    /**
     * Set by onReceivedError during a load, read in onPageFinished, and cleared again at each page
     * start.
     */
    private boolean loadFailed = false;
    private VideoPlayerHelper playerHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Fragment_Profile.getInstance().requestRefresh();
                CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL, this);
                webView.reload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commonwebpager);
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.mwebview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_error);
        playerHelper = new VideoPlayerHelper(this, (StyledPlayerView) findViewById(R.id.player_view));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("URL") != null) {
                url = bundle.getString("URL");
            }
            if (bundle.getString("Title") != null) {
                setTitleText(bundle.getString("Title"));
            }
        }
        setupBackButton();
        if (!TextUtils.isEmpty(url)) {
            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the @JavascriptInterface methods of this activity under the name
            // "java_obj".
            webView.addJavascriptInterface(this, "java_obj");
            webView.setWebViewClient(new PageClient());
            // 设置用于处理各种通知、请求事件的辅助类WebChromeClient
            webView.setWebChromeClient(new WebChromeClient());
            // Both cookie copies run before loadUrl, so the first request already carries the
            // session.
            CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL, this);
            syncCookies(ConstantUrls.BASE_URL);
            webView.loadUrl(url);
        }
        // Tapping the error layout retries the current page.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerHelper.release();
        // The timer is stopped so onTick no longer touches views after the activity is gone.
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
        // Loading is stopped and child views are removed before destroy() releases the web view.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        finish();
    }

    /***
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 设置webView.goBack()表示按系统中的返回按钮时,就在这个webView中后退，不会跳到其他Activity
            if (webView.canGoBack()) {
                // Returning true below consumes the key, so back only leaves the activity when
                // there is no web history.
                webView.goBack();
            } else {
                Utils.closeActivity(this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The web view's public onPause is called by reflection. Any reflective failure is
            // only logged.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same reflective call for onResume, paired with the one in onPause.
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写WebViewClient
     */
    private class PageClient extends WebViewClient {
        // 页面加载完成时
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progress is reset so the next load counts up from 0 again.
            mProgressTimer.cancel();
            progress = 0;
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            // The error layout replaces the page when any error was reported during this load.
            if (loadFailed) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        // 页面开始加载时
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The timer is created once and then started again for every page.
            if (mProgressTimer == null) {
                // It ticks every 50 ms for 15 s. Because progress rises by one per tick, the bar
                // reaches 100 and hides after about 100 ticks, roughly 5 seconds.
                mProgressTimer = new ProgressTimer(15 * 1000, 50);
            }
            loadFailed = false;
            mProgressTimer.start();
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        // 出错时
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This only records the failure. The views are switched later in onPageFinished.
            loadFailed = true;
        }

        // 让网页不打开浏览器,让它重新定义
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 特定链接跳转到登录页
            if (url.contains("b4d5278120ee5c3afb5f68b86af3d575")) {
                // A URL containing the marker opens login instead, and returning true stops the
                // web view loading it. Every other URL returns false and loads in this same web
                // view.
                Intent intent = new Intent();
                intent.setClass(CommonWebPageActivity.this, LoginActivity.class);
                CommonWebPageActivity.this.startActivityForResult(intent, 100);
                CommonWebPageActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * 内部类进度条
     */
    private class ProgressTimer extends CountDownTimer {
        public ProgressTimer(long mMillisInFuture, long mCountdownInterval) {
            super(mMillisInFuture, mCountdownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the 15 s countdown the bar is forced to done and hidden.
            progress = 100;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                // The bar is set first and the count is raised afterwards, so the bar shows 0, 1,
                // 2 and so on.
                progressBar.setProgress(progress++);
            }
        }
    }

    @JavascriptInterface
    public void playSound(String url) {
        // Bridge calls arrive on a WebView background thread, so the player is only touched on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerHelper.playAuthorized(url);
            }
        });
    }

    @JavascriptInterface
    public void stopSound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopping releases the player helper completely.
                playerHelper.release();
            }
        });
    }
}
