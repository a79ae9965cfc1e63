/*
 * Shows a web page in an AgentWeb view that fills the root layout. The address and title come from
 * the "URL" and "Title" extras, each falling back to a fixed default when absent. When a page asks
 * for fullscreen video, the chrome client moves the video's view into the full_video frame, turns
 * the screen to landscape and hides the status bar; leaving fullscreen undoes those steps. Key
 * presses go to AgentWeb first, and pause, resume and destroy are passed on to the web view.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.com.dranerio.qianyi.R;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class WeixinBlogActivity extends WebBaseActivity {

    protected AgentWeb agentWeb;
    private LinearLayout rootLayout;
    private FrameLayout fullVideo;
    private String url;
    private String title;

    /**
     * Holds the view handed over by onShowCustomView; it stays null until the first fullscreen
     * video, and onHideCustomView uses it to know what to remove.
     */
    private View customView = null;

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        // 退出全屏视频，恢复竖屏
        @Override
        public void onHideCustomView() {
            // Leaving fullscreen before any video has entered it has nothing to remove, so the
            // frame, orientation and window flags are left untouched.
            if (customView == null) {
                return;
            }
            fullVideo.removeView(customView);
            fullVideo.setVisibility(View.GONE);
            WeixinBlogActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 视频全屏播放，切换到横屏
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customView = view;
            fullVideo.setVisibility(View.VISIBLE);
            fullVideo.addView(customView);
            // Raises the frame above the web view so the video covers the page instead of sitting
            // under it.
            fullVideo.bringToFront();
            WeixinBlogActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixinblog);

        rootLayout = findViewById(R.id.root_layout);
        fullVideo = findViewById(R.id.full_video);

        Bundle bundle = this.getIntent().getExtras();
        // Each extra falls back on its own, so a passed URL is still used when only the title is
        // missing.
        if (bundle != null && bundle.getString("URL") != null) {
            url = bundle.getString("URL");
        } else {
            url = "https://www.app.example";
        }
        if (bundle != null && bundle.getString("Title") != null) {
            title = bundle.getString("Title");
        } else {
            title = "俄语资讯";
        }

        setTitleText(title);

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(chromeClient)
                .setWebViewClient(pageClient)
                .createAgentWeb()
                .ready()
                .go(url);

        setupBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // AgentWeb consumes keys it can act on, such as Back while the page has history, so Back
        // steps back through pages before it closes the screen.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity goes away so the page stops loading and running
        // scripts.
        agentWeb.getWebCreator().getWebView().destroy();
        super.onDestroy();
    }

}
