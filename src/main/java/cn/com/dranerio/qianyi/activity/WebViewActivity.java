/*
 * Shows a page whose URL comes from the starting Intent, together with a donut progress view, an
 * error layout that reloads on click, a comment button and five reaction buttons. The
 * WebChromeClient records the real progress in pageProgress, and ProgressCountdownTimer eases the
 * displayed progressValue toward it. When a page loads without error, injected JavaScript hands
 * the page HTML to JsBridge, which posts it to the main-thread Handler; the Handler copies each
 * clientclick tag's count and href into the matching button. A reaction click sends a GET to that
 * href and reloads the page. The login and comment screens return through request codes 100 and
 * 101.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.UserAccountHelper;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends WebBaseActivity implements View.OnClickListener {

	private WebView webView;
	private String url = "";
	private ProgressCountdownTimer progressTimer;
	private float progressValue = 0.0f;//实际展示进度
	private RelativeLayout errorLayout, progressLayout,webPanel;
	private TextView commitButton;
	private DonutProgress progressView;
	
	/**
	 * Taken from the "Title" and "blogid" extras and passed on to BlogCommitActivity; both stay
	 * empty when the extras are absent.
	 */
	private String blogTitle = "", blogId = "";
	private float pageProgress = 0f; //页面渲染进度
	
	private Button passbyButton, eggButton, flowerButton;
	private Button handshakeButton, supriseButton;
	
	private Handler handler;
	/**
	 * The only message code the handler acts on; JsBridge sets it on every page HTML it posts.
	 */
	public static int PRAISE_MESSAGE = 9;
	
	private class PageClient extends WebViewClient {
		private boolean loadFailed = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any link containing this fixed string opens LoginActivity for request 100 instead of
			// loading; all other links load in the WebView.
			if (url.contains("b4d5278120ee5c3afb5f68b86af3d575")) {
				Intent intent = new Intent();
				intent.setClass(WebViewActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				WebViewActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				return true;
			}
			
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			progressTimer.cancel();
			
			progressValue = 0.0f;
			pageProgress = 100f;
			progressView.setProgress(100);
			progressView.setVisibility(View.GONE);
			
			// The page HTML is requested only after a load without errors, so after a failed load
			// the reaction buttons keep their previous counts and hrefs.
			if (loadFailed) {
				webPanel.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				webPanel.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				
				//inject for 点赞数
				//<clientclick id="1" num="0" href="ask.php?do=24&fid=3536&r_id=210348"/>
				//<clientclick id="5" num="0" href="ask.php?do=25&fid=3536&r_id=210348"/>
				//<clientclick id="4" num="0" href="ask.php?do=26&fid=3536&r_id=210348"/>
				//<clientclick id="3" num="0" href="ask.php?do=27&fid=3536&r_id=210348"/>
				//<clientclick id="2" num="0" href="ask.php?do=28&fid=3536&r_id=210348"/>
				view.loadUrl("javascript:window.java_obj.praseSource"
						+ "(document.getElementsByTagName('html')[0].innerHTML);");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Each load starts fresh: loadFailed and pageProgress are reset, and the timer is
			// created once and then restarted, running up to 300 ticks of 50 ms.
			loadFailed = false;
			pageProgress = 0f;
			
			if (progressTimer == null) {
				progressTimer = new ProgressCountdownTimer(15000, 50);
			}
			
			progressTimer.start();
			errorLayout.setVisibility(View.GONE);
			webPanel.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
        }
		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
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
			progressValue = 100;
			progressView.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (progressValue >= 100f ) {
				progressView.setVisibility(View.GONE);
			} else {
				// Each tick closes half of the remaining gap to the real page progress. With
				// pageProgress at 60 and the shown value at 0, ticks give 30, 45, 52.5 and so on,
				// so the view slows as it nears the real value.
				float step = (pageProgress - progressValue)/2f;
				progressValue += step;
				
				// The int cast truncates to one decimal instead of rounding: 52.57 becomes 525,
				// then 52.5.
				double rounded = (int)(progressValue * 10);
				rounded = rounded/10;
				progressView.setProgress((float)rounded);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is a login started from a blocked link or a reaction click. On success
		// Fragment_Profile is asked to refresh, cookies are copied again and the page reloads with
		// the new session.
		if(requestCode == 100){
		      if (resultCode == RESULT_OK){
		          Fragment_Profile.getInstance().requestRefresh();
		          CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL, WebViewActivity.this);
		          webView.reload();
		      }
		}
		// Request 101 is the comment screen; a successful result reloads the page.
		if(requestCode == 101){
		      if (resultCode == RESULT_OK){
		          webView.reload();
		      }
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.eggBtn:
			case R.id.flowerBtn:
			case R.id.hanshakeBtn:
			case R.id.passbyBtn:
			// All five reaction buttons share this branch. The tag holds the href parsed from the
			// page, so a button whose tag is still null does nothing.
			case R.id.supriseBtn:{
				if(UserAccountHelper.isLoggedIn()){
					if(view.getTag()!=null){
						String href = view.getTag().toString();
						// For example, the href ask.php?do=24&fid=3536&r_id=210348 becomes
						// BASE_URL/ask.php?do=24&fid=3536&r_id=210348.
						String fullUrl = ConstantUrls.BASE_URL + "/" + href;
						
						final ProgressDialog progressDialog = new ProgressDialog(this);
		    			
		    			progressDialog.setCanceledOnTouchOutside(false);
		    			progressDialog.setOwnerActivity(this);
		    			// Cancelling the dialog cancels every OkGo request tagged with this
		    			// activity, and the request below carries that tag.
		    			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								OkGo.getInstance().cancelTag(WebViewActivity.this);
							}
						});
		    			
		    			progressDialog.setMessage("正在发表心情...");
		    			progressDialog.show();
		    							    			
		    			GetRequest<String> request = OkGo.<String>get(fullUrl)
		    					.tag(this)
		    					.cacheKey("xinqing")
		    					.cacheMode(CacheMode.NO_CACHE);
		    			
		    			request.execute(new StringCallback() {
		    				@Override
		    				public void onSuccess(Response<String> response) {
		    					String content = response.body();
		    					
		    					// The dialog is dismissed only while its owner activity is not
		    					// finishing.
		    					if (progressDialog != null && progressDialog.isShowing()) {
					                Activity ownerActivity = progressDialog.getOwnerActivity();
					                if (!(ownerActivity == null || ownerActivity.isFinishing())) {
					                    progressDialog.dismiss();
					                }
					            }
		    					
		    					// The response body is turned from HTML into text before it is
		    					// shown as the toast.
		    					content = DictTemplates.htmlToText(content);
		    					Toast.makeText(WebViewActivity.this, content, Toast.LENGTH_SHORT).show();
		    					//成功发表心情了！
		    					webView.reload(); //直接刷新一下页面，然后就把心情的统计等等都加载好了
		    				}

							@Override
							public void onError(Response<String> response) {
								super.onError(response);
								
								if (progressDialog != null && progressDialog.isShowing()) {
					                Activity ownerActivity = progressDialog.getOwnerActivity();
					                if (!(ownerActivity == null || ownerActivity.isFinishing())) {
					                    progressDialog.dismiss();
					                }
					            }
								Toast.makeText(WebViewActivity.this, "发表心情失败了！",
										Toast.LENGTH_SHORT).show();
							}
		    				
		    			});
					}
				} else {
					Toast.makeText(this, "您还有没有登录，请先登录吧！" , Toast.LENGTH_SHORT).show();
					UserAccountHelper.startLoginForResult(this, 100);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);	
		super.onCreate(savedInstanceState);
		
		webPanel = (RelativeLayout) findViewById(R.id.webPanel);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		errorLayout = (RelativeLayout) findViewById(R.id.rl_error);
		webView = (WebView) findViewById(R.id.mwebview);
		progressView = (DonutProgress) findViewById(R.id.progressbar);
		commitButton = (TextView) findViewById(R.id.but_commit);
		
		// Missing extras leave url, blogTitle and blogId as empty strings.
		Bundle bl = getIntent().getExtras();
		if (bl != null && bl.getString("URL") != null) {
			url = bl.getString("URL");
		}

		setTitleText("俄语资讯");
		if (bl != null && bl.getString("Title") != null) {
			blogTitle = bl.getString("Title");
		}
		
		if (bl != null && bl.getString("blogid") != null) {
			blogId = bl.getString("blogid");
		}
		
		// The Handler is created on the main thread, so its messages run there after onCreate
		// returns. By then the reaction buttons looked up further down have been assigned.
		handler = new Handler(){
			public void handleMessage(Message message){
				if(message.what==PRAISE_MESSAGE){
					String input = message.obj.toString();
					
					//<clientclick id="1" num="0" href="ask.php?do=24&fid=3536&r_id=210348"/>
					//<clientclick id="5" num="0" href="ask.php?do=25&fid=3536&r_id=210348"/>
					//<clientclick id="4" num="0" href="ask.php?do=26&fid=3536&r_id=210348"/>
					//<clientclick id="3" num="0" href="ask.php?do=27&fid=3536&r_id=210348"/>
					//<clientclick id="2" num="0" href="ask.php?do=28&fid=3536&r_id=210348"/>
					String regex = "<clientclick id=\"(.*?)\" num=\"(.*?)\" href=\"(.*?)\"/>";
					// Lazy groups make each clientclick tag match on its own: group 1 is the id, 2
					// the count and 3 the href. Ids 1 to 5 go to passbyButton, supriseButton,
					// handshakeButton, flowerButton and eggButton in that order; other ids are
					// ignored. A tag with its attributes in another order or with other spacing
					// does not match.
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(input);
					
					while(matcher.find()){
						String eid = matcher.group(1);					
						String num = matcher.group(2);
						String href = matcher.group(3);	
						if(eid.compareTo("1")==0){
							passbyButton.setText(num);
							passbyButton.setTag(href);
						}
						else if(eid.compareTo("5")==0){
							eggButton.setText(num);
							eggButton.setTag(href);
						}
						else if(eid.compareTo("4")==0){
							flowerButton.setText(num);
							flowerButton.setTag(href);
						}
						else if(eid.compareTo("3")==0){
							handshakeButton.setText(num);
							handshakeButton.setTag(href);
						}									
						else if(eid.compareTo("2")==0){
							supriseButton.setText(num);	
							supriseButton.setTag(href);
						}
					}
				}
			}
		};
		
		// Without a URL the WebView gets no client, no JavaScript bridge and no load, so the
		// progress and error layouts never change.
		if (!TextUtils.isEmpty(url)) {
			webView.getSettings().setJavaScriptEnabled(true);
			// The name java_obj must match the object that the script injected in onPageFinished
			// calls.
			webView.addJavascriptInterface(new JsBridge(),"java_obj");
			webView.setWebViewClient(new PageClient());
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(final WebView view, final int newProgress) {
					// Only records the real progress; ProgressCountdownTimer reads it on its next
					// tick to move the displayed value.
					pageProgress = newProgress;
        	  	}
			});
			
			// Cookies are copied before loadUrl so the first request already carries the session.
			syncCookies(ConstantUrls.BASE_URL);
			webView.loadUrl(url);
		}
		
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("blogtitle", blogTitle);
				intent.putExtra("blogid", blogId);
				intent.setClass(WebViewActivity.this, BlogCommitActivity.class);
				startActivityForResult(intent,101);
				WebViewActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
        setupBackButton();
		
		errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		passbyButton = (Button) findViewById(R.id.passbyBtn);
		passbyButton.setOnClickListener(this);
		eggButton = (Button) findViewById(R.id.eggBtn);
		eggButton.setOnClickListener(this);
		flowerButton = (Button) findViewById(R.id.flowerBtn);
		flowerButton.setOnClickListener(this);
		handshakeButton = (Button) findViewById(R.id.hanshakeBtn);
		handshakeButton.setOnClickListener(this);
		supriseButton = (Button) findViewById(R.id.supriseBtn);
		supriseButton.setOnClickListener(this);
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 这个是判断返回键的状态
			// Back walks the WebView history first and leaves the activity only when there is
			// none.
			if (webView.canGoBack()){
				webView.goBack();
			} else{
				Utils.exitActivity(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// pause the WebView through reflection
		try {
			// Failures are only printed; the activity pause goes ahead regardless.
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
	
	public final class JsBridge {
		
		@JavascriptInterface
		public void praseSource(String html){
			Message msg = handler.obtainMessage();
		    msg.what = PRAISE_MESSAGE;
		    msg.obj = html;
		    handler.sendMessage(msg);
		}
	}
}
