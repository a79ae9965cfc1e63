// Stand-in for OkGo's SPCookieStore: cookies kept in SharedPreferences, so they outlive the process.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    // Keyed by domain|name|path, each value is the cookie in Set-Cookie form; an expired cookie removes its key.
    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            String key = cookie.domain() + "|" + cookie.name() + "|" + cookie.path();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, cookie.toString());
            }
        }
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            Cookie cookie = Cookie.parse(HttpUrl.parse("http://" + domain + "/"), (String) entry.getValue());
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
