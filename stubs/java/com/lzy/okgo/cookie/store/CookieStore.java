// Stand-in for OkGo's CookieStore: where CookieJarImpl keeps the cookies servers set.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    // The unexpired cookies that apply to the url.
    List<Cookie> getCookie(HttpUrl url);
}
