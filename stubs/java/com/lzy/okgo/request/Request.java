// Stand-in for OkGo's base Request: tag, cache key and mode, then execute on OkHttp with the callback on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    // Not kept: DEFAULT caching goes by URL, as HTTP's cache does.
    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    // Sets the method and body.
    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    /**
     * Only onSuccess or onError is called here; OkGo also calls onStart before the request and
     * onFinish after it.
     */
    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request request = method(new okhttp3.Request.Builder().url(url).tag(tag)).build();
        Call call = okGo.getOkHttpClient(cacheMode != null ? cacheMode : okGo.getCacheMode()).newCall(request);
        call.enqueue(new Callback() {
            private int retries = okGo.getRetryCount();

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries-- > 0) {
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, null, -1, false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, response.code(), false);
                        return;
                    }
                    deliver(callback, callback.convertResponse(response), response.code(), true);
                } catch (IOException e) {
                    if (!call.isCanceled()) deliver(callback, null, response.code(), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, T body, int code, final boolean success) {
        final Response<T> response = new Response<>(body, code);
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) callback.onSuccess(response);
                else callback.onError(response);
            }
        });
    }
}
