/*
 * Shows an in-app web page whose address is built from the current user's id and name and the app
 * version, with a timed progress bar and a tap-to-retry error view. buildUrl supplies the address.
 * onCreate enables JavaScript, installs PageLoadClient, syncs cookies and loads the page.
 * PageLoadClient and LoadProgressTimer share the progress, hasError and loadTimer fields. A page
 * start clears the flag and starts the timer, an error sets the flag, and a page finish stops the
 * timer and chooses between the web view and the error view.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import cn.com.dranerio.utils.CookieBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定义浏览器
 */
public class ADCenterActivity extends WebBaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Created on the first page start and reused for every later page.
	 */
	private LoadProgressTimer loadTimer;
	private RelativeLayout errorLayout;
	private String url = "";
	/**
	 * Percent shown by the bar; it goes up one step per timer tick and is reset to 0 when a page
	 * finishes.
	 */
	private int progress = 0;
	/**
	 * Set by onReceivedError and read in onPageFinished; it is cleared at each page start so that
	 * a reload gets a fresh outcome.
	 */
	private boolean hasError = false;

	/**
	 * Fills AD_CENTER_URL's placeholders in order with the fixed 99999, the version name, the user
	 * id and the URI-encoded user name. With no user space, both user values are empty strings.
	 */
	private String buildUrl() {
		UserSpaceItem userSpace = QianyiApplication.getInstance().getUserSpace();
		String userId = "";
		String userName = "";
		if (userSpace != null) {
			userId = String.valueOf(userSpace.userId);
			userName = Uri.encode(userSpace.userName);
		}
		String version = "1.0";
		// If the package lookup fails, the version stays at 1.0 and URL building goes on.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return String.format(ConstantUrls.AD_CENTER_URL, 99999, version, userId, userName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipcenter);

		super.onCreate(savedInstanceState);

		webView = (WebView) findViewById(R.id.mwebview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		errorLayout = (RelativeLayout) findViewById(R.id.rl_error);

		url = buildUrl();
		setTitleText("我要上榜");
		setupBackButton();

		// With an empty URL the web view is left unconfigured and nothing is loaded.
		if (!TextUtils.isEmpty(url)) {
			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new PageLoadClient());
			webView.setWebChromeClient(new WebChromeClient());
			// Both cookie syncs run before loadUrl, so the first request can carry the cookies for
			// BASE_URL.
			CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL, this);
			syncCookies(ConstantUrls.BASE_URL);

			webView.loadUrl(url);
		}

		// Tapping the error view reloads the page; the new page start hides the error view again
		// and clears hasError.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The timer is still null if no page ever started, hence the check.
		if (loadTimer != null) {
			loadTimer.cancel();
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		this.finish();
	}

	// Web视图
	private class PageLoadClient extends WebViewClient {

		@Override

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			loadTimer.cancel();
			progress = 0;
			progressBar.setProgress(100);
			progressBar.setVisibility(View.GONE);
			// Errors reported during the load are acted on only here, once loading ends.
			if (hasError) {
				// 网页加载错误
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

			if (loadTimer == null) {
				// 15000 ms at 50 ms per tick gives up to 300 ticks. Each tick adds one percent, so
				// the bar reaches 100 after about 100 ticks, roughly 5 s, and then hides whether
				// or not the page is done.
				loadTimer = new LoadProgressTimer(15000, 50);
			}
			hasError = false;
			loadTimer.start();

			progressBar.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			hasError = true;
		}
	}

	/**
	 * Advances the bar by elapsed time alone, independent of the WebView's real loading progress.
	 */
	private class LoadProgressTimer extends CountDownTimer {

		public LoadProgressTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			progress = 100;
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
				return;
			}
			// Post-increment shows 0, 1, ... 99 while progress climbs to 100; the next tick then
			// hides the bar.
			progressBar.setProgress(progress++);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// WebView.onPause is reached through reflection. Any lookup or invocation failure is
			// printed and the activity carries on.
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
			// Same reflective call for onResume, with failures printed and ignored.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first and closes the activity only when there is no earlier
		// page. Returning true consumes the key, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Utils.closeActivity(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
