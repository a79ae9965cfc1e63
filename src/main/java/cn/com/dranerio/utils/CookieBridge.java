/*
 * Moves cookies between OkGo's cookie store and the WebView CookieManager: it checks the store for
 * a login cookie, copies a domain's cookies into the WebView, and clears WebView cookies.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.dranerio.common.ConstantUrls;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieBridge {

	/**
	 * 查询用户是否已登录（是否存在有效的uchome_auth cookie）
	 * @return
	 */
	public static boolean hasAuthCookie() {
		List<Cookie> cookies = OkGo.getInstance()
				.getCookieJar()
				.getCookieStore()
				.getCookie(HttpUrl.parse(ConstantUrls.BASE_URL + "/"));
		// Returns on the first qualifying cookie; an empty list gives false.
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			//验证uchome_auth是否存在且不为deleted且长度大于30个字符
			if (cookie
					.name()
					.compareToIgnoreCase("uchome_auth") == 0
					&& cookie
					.value()
					.compareToIgnoreCase("deleted") != 0
					&& cookie
					.value()
					.length() > 30) {
				return true;
			}
		}
		return false;
	}

	//清除webview的cookie
	public static void clearWebCookies(Context context){
		// Created before CookieManager is used, as the pre-Lollipop branch below also does;
		// removeAllCookie clears every site's cookies.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	//生成站点存储的cookie的日志文本（参数未使用）
	public static void logCookies(String url){
		//从cookiejar实例获取存储器
		CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
		HttpUrl httpUrl = HttpUrl.parse("https://www.dictsite.example");
		List<Cookie> cookies = cookieStore.getCookie(httpUrl);
		new StringBuilder().append(httpUrl.host()).append("对应的cookie如下：").append(cookies.toString());
	}
	//把okgo存储的cookie同步到webview
	public static void syncCookiesToWebView(String domain,Context context){
		// Each cookie's toString gives a Set-Cookie style string that setCookie accepts; an empty
		// list copies nothing.
		List<Cookie> cookies=OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(domain));
		for (int i=0;i<cookies.size();i++){
			// Before Lollipop, CookieSyncManager must exist before CookieManager is used; here
			// createInstance is repeated for each cookie.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
				CookieSyncManager.createInstance(context);
			}
			CookieManager cookieManager;
			cookieManager = CookieManager.getInstance();
			//把获取到的cookie注入到cookieManager中
			cookieManager.setCookie(domain, cookies.get(i).toString());
			//注入后获取并确认是否存储
			cookieManager.getCookie(domain);
		}

	}

}
