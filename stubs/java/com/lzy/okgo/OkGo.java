// Stand-in for OkGo (com.lzy.okgo), the HTTP helper the app calls: requests run on OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();

    private Context context;
    /**
     * Without setOkHttpClient this is OkHttp's plain client with its 10-second timeouts; OkGo
     * builds its default with 60-second ones.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private OkHttpClient cachingClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private int retryCount;

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        cachingClient = null;
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    // Only NO_CACHE and DEFAULT (HTTP's own rules) are used, and neither reads a cache time.
    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    // A request that fails to connect is sent again up to this many times.
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public CookieJarImpl getCookieJar() {
        return (CookieJarImpl) okHttpClient.cookieJar();
    }

    public void cancelTag(Object tag) {
        // A null tag throws here, while OkGo returns without cancelling anything.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public Context getContext() {
        return context;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    // DEFAULT follows HTTP's cache rules, kept by OkHttp's cache in the app's cache dir; the client
    // shares the dispatcher, so cancelTag reaches its calls too.
    public synchronized OkHttpClient getOkHttpClient(CacheMode mode) {
        if (mode != CacheMode.DEFAULT || context == null) return okHttpClient;
        if (cachingClient == null) {
            cachingClient = okHttpClient.newBuilder()
                    .cache(new Cache(new File(context.getCacheDir(), "okgo"), 10 * 1024 * 1024)).build();
        }
        return cachingClient;
    }

    // Callbacks run on the main thread.
    public void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
