package cn.com.dranerio.qianyi.activity;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.dranerio.common.ConstantUrls;

import com.lzy.okgo.OkGo;

import okhttp3.HttpUrl;

public class WebBaseActivity extends BaseActivity{
	public boolean syncCookies(String url) {
		String  cookie =  OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(ConstantUrls.BASE_URL)).toString();
		cookie = cookie.replace("[", "");
		cookie = cookie.replace("]", "");
		
		if (cookie != null) {
			if (Build.VERSION.SDK_INT < 21) CookieSyncManager.createInstance(this);
			
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(url, cookie);
			String newCookie = cookieManager.getCookie(url);
			return !TextUtils.isEmpty(newCookie);
		}
		
		return false;
	}
}
