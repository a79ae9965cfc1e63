/*
 * Shows a news item as a web page and plays two audio clips from it with ExoPlayer. The page URL,
 * title, item id and the two audio URLs arrive as intent extras and are kept in fields. The
 * WebView's client catches certain links and turns them into a login or VIP screen or into audio
 * playback. Every path that plays audio calls releasePlayer before playMedia, so one player exists
 * at a time. A countdown timer moves the progress bar while a page loads, and the page-finished
 * callback then shows either the page or an error panel.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.VIPChecker;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.sdsmdg.tastytoast.TastyToast;

import java.lang.reflect.InvocationTargetException;

/**
 * The activity is registered as the listener on each new player; of the listener callbacks, only
 * onPlayerError is overridden here.
 */
public class SpeakNewsDetailActivity extends WebBaseActivity implements Player.Listener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleText;
    private ImageButton backButton;
    private RelativeLayout errorLayout,webPanel;
    private LoadingTimer loadingTimer;
    /**
     * These default to empty strings, so a missing extra leaves "" rather than null.
     */
    private String url = "";
    /**
     * Progress counter, 0 to 100. LoadingTimer ticks raise it and onPageFinished resets it.
     */
    private int progress = 0;
    private String title = "";
    private String blogId = "";
    private String soundUrl = "";
    private String teacherUrl = "";
    /**
     * Set by onReceivedError and cleared in onPageStarted; onPageFinished reads it to choose the
     * error panel or the page.
     */
    private boolean loadError = false;

    //播放器
    private StyledPlayerView playerView;
    /**
     * Null until the first playMedia call, and null again after releasePlayer.
     */
    private SimpleExoPlayer player;
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private TrackSelector trackSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already sees this
        // content view.
        setContentView(R.layout.activity_speak_news_detail);
        super.onCreate(savedInstanceState);
        titleText = (TextView)findViewById(R.id.txt_title);
        backButton = (ImageButton)findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        webView = (WebView)findViewById(R.id.mwebview);
        progressBar =(ProgressBar)findViewById(R.id.progressbar);
        errorLayout = (RelativeLayout)findViewById(R.id.rl_error);
        webPanel = (RelativeLayout)findViewById(R.id.webPanel);
        playerView = (StyledPlayerView)findViewById(R.id.player_view);

        // Each extra is copied only when present; otherwise the field keeps its empty default.
        Bundle bd = getIntent().getExtras();
        if(bd != null && bd.getString("URL") != null){
            url = bd.getString("URL");
        }

        if(bd != null && bd.getString("Title") != null){
            title = bd.getString("Title");
        }
        titleText.setText(title);

        if(bd != null && bd.getString("blogid") != null){
            blogId = bd.getString("blogid");
        }
        if(bd != null && bd.getString("sound") != null){
            soundUrl = bd.getString("sound");
        }
        if(bd != null && bd.getString("teacher") != null){
            teacherUrl = bd.getString("teacher");
        }

        // With an empty URL the WebView gets no client and loads nothing, so the timer and error
        // panel never come into play.
        if(!TextUtils.isEmpty(url)){
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new DetailWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            // Cookies are synced before the first load, so that first request carries them.
            syncCookies(ConstantUrls.BASE_URL);
            webView.loadUrl(url);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeActivity(SpeakNewsDetailActivity.this);
            }
        });

        // Tapping the error panel reloads; onPageStarted then hides the panel again until the load
        // finishes.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        setupToolClicks();
        setupBackButton();
        // A fixed header text is set after the extras title was put into titleText.
        setTitleText("新闻俄语一句话");
    }

    /**
     * Builds the player lazily, attaches it to the view, and starts streaming the given URL. It
     * always returns true, and no caller reads the result.
     */
    private boolean playMedia(String mediaURL){
        // a fresh player is needed after releasePlayer()
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
        }
        MediaItem mediaItem = MediaItem.fromUri(mediaURL);
        player.setMediaItem(mediaItem);
        // Each caller releases the old player first, so every fresh player gets exactly one
        // listener registration.
        player.addListener(this);
        player.prepare();
        player.play();
        TastyToast.makeText(this,"请稍后...",
                TastyToast.LENGTH_SHORT,
                TastyToast.SUCCESS).show();
        return true;
    }

    /**
     * The two tool buttons do the same as the in-page sound and teacher links: release, then play
     * the matching URL.
     */
    private void setupToolClicks() {
        LinearLayout tool1 = (LinearLayout)findViewById(R.id.view_tool1);
        tool1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                playMedia(soundUrl);
            }
        });

        LinearLayout tool2 = (LinearLayout)findViewById(R.id.view_tool2);
        tool2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                playMedia(teacherUrl);
            }
        });
    }

    /**
     * Nulling the reference makes the next playMedia build a new player. A second call with no
     * player does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request 100 is used for both the login and VIP screens. On success the profile fragment
        // is refreshed, login cookies are copied into the WebView, and the page reloads.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            Fragment_Profile profile=Fragment_Profile.getInstance();
            profile.requestRefresh();
            CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL,this);
            webView.reload();
        }
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and the timer cancelled, so no tick touches the progress bar
        // after the views go away; then the WebView is stopped and destroyed.
        super.onDestroy();
        releasePlayer();
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and closes the screen only when there is none left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Utils.closeActivity(SpeakNewsDetailActivity.this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause is called through reflection. Any failure is only printed, so pausing
        // never throws.
        try {
            webView.getClass()
                    .getMethod("onPause")
                    .invoke(webView, (Object[]) null);

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reflective counterpart of onPause; failures are printed and swallowed.
        try {
            webView.getClass()
                    .getMethod("onResume")
                    .invoke(webView, (Object[]) null);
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

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.contains("b4d5278120ee5c3afb5f68b86af3d575")){
                Intent intent = new Intent();
                intent.setClass(SpeakNewsDetailActivity.this, LoginActivity.class);
                SpeakNewsDetailActivity.this.startActivityForResult(intent, 100);
                SpeakNewsDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return true;
            }
            if(url.contains("fbc943f74a984e5aa8110234a3670604")){
                releasePlayer();
                playMedia(soundUrl);
                return true;
            }
            if(url.contains("7d597e82ac6d4fe6acbbbc8edeb98bf1")){
                releasePlayer();
                playMedia(teacherUrl);
                return true;
            }
            // A VIP user hears the teacher audio, and false lets the WebView still open the link.
            // Other users get the VIP center under request 100, so a successful purchase reloads
            // the page.
            if (url.contains("teacher")) {
                if(VIPChecker.isVip()){
                    releasePlayer();
                    playMedia(teacherUrl);
                    return false;
                }else{
                    Intent intent = new Intent();
                    intent.setClass(SpeakNewsDetailActivity.this, VipCenterActivity.class);
                    SpeakNewsDetailActivity.this.startActivityForResult(intent, 100);
                    SpeakNewsDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingTimer.cancel();
            progress = 0;
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            if(loadError){
                errorLayout.setVisibility(View.VISIBLE);
                webPanel.setVisibility(View.GONE);
            }else{
                errorLayout.setVisibility(View.GONE);
                webPanel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadError = false;
            if(null == loadingTimer){
                // 15000 ms total with 50 ms ticks. Progress rises by one per tick, so it reaches
                // 100 after about 100 ticks, roughly 5 s, and the bar then hides even if loading
                // continues.
                loadingTimer = new LoadingTimer(15000,50);
            }
            loadingTimer.start();

            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webPanel.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadError = true;
        }

    }
    /**
     * Drives a timed progress bar, not one based on actual page progress.
     */
    private class LoadingTimer extends CountDownTimer {
        public LoadingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At 15 s the counter is forced to 100, so any later tick keeps the bar hidden.
            progress = 100;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the counter hits 100, ticks only keep the bar hidden instead of advancing it
            // further.
            if(progress == 100){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setProgress(progress++);
            }

        }
    }
}
