/*
 * Copies the cookies held in OkGo's cookie store for ConstantUrls.BASE_URL into the WebView
 * CookieManager under a given URL, so pages loaded in a WebView share the HTTP client's session.
 */
package cn.com.dranerio.qianyi.activity;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.dranerio.common.ConstantUrls;

import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebBaseActivity extends BaseActivity{
	/**
	 * Returns false when the store gives no list. Otherwise it returns true if CookieManager holds
	 * any cookie for url afterwards, which can include cookies set earlier. The store lookup
	 * always uses BASE_URL, whatever url is passed.
	 */
	public boolean syncCookies(String url) {
		List<Cookie> cookies = OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(ConstantUrls.BASE_URL));
		
		if (cookies != null) {
			// Before API 21 a CookieSyncManager instance has to exist before CookieManager is
			// used.
			if (Build.VERSION.SDK_INT < 21) CookieSyncManager.createInstance(this);
			
			CookieManager cookieManager = CookieManager.getInstance();
			// One Set-Cookie string per cookie: a joined list would be read as a single cookie.
			for (Cookie cookie : cookies) {
				cookieManager.setCookie(url, cookie.toString());
			}
			String newCookie = cookieManager.getCookie(url);
			return !TextUtils.isEmpty(newCookie);
		}
		
		return false;
	}
}
