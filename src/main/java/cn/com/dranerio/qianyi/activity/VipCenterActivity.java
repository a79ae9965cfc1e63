/*
 * Shows the VIP center page in a WebView. The page URL is built from the current user's id,
 * URL-encoded name and app language. VipPageClient drives the loading UI: a page start starts
 * ProgressCountdownTimer and shows the bar, an error marks the load failed, and the page finish
 * stops the timer and shows either the WebView or the error layout, which reloads on click. Links
 * containing "paynow" go to PayActivity (request 101), or to LoginActivity (request 100) when
 * there is no user. onActivityResult then moves from login on to payment, or rebuilds and reloads
 * the VIP URL.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.VIPChecker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

public class VipCenterActivity extends WebBaseActivity {
	
	private WebView webView;
	private String url = "";
	private ProgressCountdownTimer progressTimer;
	private int progress = 0;
	
	private RelativeLayout errorLayout;
	private ProgressBar progressBar;
	
	/**
	 * Set by onReceivedError and cleared at every page start, so only an error during the current
	 * load makes onPageFinished show the error layout.
	 */
	private boolean loadFailed = false;
	
	private class VipPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			
			// Resetting here makes the next page start count the emulated progress up from 0
			// again.
			progress = 0;
			progressBar.setProgress(100);
			progressBar.setVisibility(View.GONE);
			
			if (loadFailed) {
				errorLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			} else {
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The timer is made once and restarted on every load; at 15000 ms with 50 ms ticks it
			// fires up to 300 ticks.
			if (progressTimer == null) {
				progressTimer = new ProgressCountdownTimer(15000, 50);
			}
			
			loadFailed = false;
			
			progressTimer.start();
			progressBar.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			loadFailed = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url2) {
			// Returning true stops the WebView from loading the paynow link itself; every other
			// URL returns false and loads in place.
			if (url2.contains("paynow")) {
				//check login firstly.
				if (QianyiApplication.getInstance().getUserSpace() != null) {
					Intent intent = new Intent();
					intent.setClass(VipCenterActivity.this,
							PayActivity.class);
					startActivityForResult(intent,101);
					VipCenterActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(VipCenterActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 100);
					VipCenterActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				return true;
			}
			return false;
		}

		
		
	}
	
	// simple countdown computation to emulate a progress.
	private class ProgressCountdownTimer extends CountDownTimer {

		public ProgressCountdownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			progress = 100;
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// progress rises by one per 50 ms tick. If the page has not finished, it reaches 100
			// after about 100 ticks (5 s), and the bar is hidden on the next tick.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(progress++);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the login started from a paynow link. After a successful login a user who
		// is not VIP goes straight on to PayActivity, and a VIP gets the page loaded again.
		if(requestCode == 100){
		      if (resultCode == Activity.RESULT_OK){
		    	  if (!VIPChecker.isVip()) {
						Intent intent = new Intent();
						intent.setClass(VipCenterActivity.this,
								PayActivity.class);
						startActivityForResult(intent,101);
						VipCenterActivity.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// The URL is rebuilt instead of reloaded because it embeds the user id and
						// name, which were empty strings before login.
						url = buildVipUrl();
						webView.loadUrl(url); 
					}
		      }
		}
		// After a successful result from PayActivity the URL is rebuilt from the current user and
		// loaded again.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			url = buildVipUrl();
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipcenter);	
		super.onCreate(savedInstanceState);
		
		webView = (WebView) findViewById(R.id.mwebview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		errorLayout = (RelativeLayout) findViewById(R.id.rl_error);
		
		setTitleText("VIP中心");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new VipPageClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Both cookie syncs run before loadUrl so the first request of the page already carries
		// the session cookies.
		CookieBridge.syncCookiesToWebView(ConstantUrls.VIP_COOKIE_URL, this);
		syncCookies(ConstantUrls.BASE_URL);
		
        setupBackButton();
		
		errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
        
        url = buildVipUrl();
        webView.loadUrl(url);
	}
	
	/**
	 * With no user, id and name stay empty strings and are still passed to the format. If
	 * URL-encoding the name throws, only the name is left empty. The format receives language, id
	 * and name in that order.
	 */
	private String buildVipUrl() {
		String userID = "";
		String userName = "";
		String lang = "";
		UserSpaceItem item =
			QianyiApplication.getInstance().getUserSpace();
		
		if (item != null) {
			userID = String.valueOf(item.userId);
			try {
				userName = LanguageHelper.urlEncode(item.userName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		lang = AppInformation.getAppInfo(this);
    	String url = String.format(ConstantUrls.VIP_CENTER_URL_FORMAT,
    			lang, userID, userName);
    	
    	return url;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.reload();
		webView.removeAllViews();
		webView.destroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves the activity, even when the WebView has history it could go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//这个是判断返回键的状态
			Utils.exitActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// pause the WebView through reflection
		try {
			// WebView.onPause is looked up and called by reflection; any failure is only printed,
			// and the activity pause still goes ahead.
			webView.getClass().getMethod("onPause").invoke(webView,(Object[]) null);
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
		
		// resume the WebView through reflection
		try {
			webView.getClass().getMethod("onResume").invoke(webView,(Object[]) null);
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
}
