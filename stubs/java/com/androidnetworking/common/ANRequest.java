// Stand-in for the Android networking library's request: a GET read as text, or a download to a file, on OkHttp 3
// with the listeners called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final Builder builder;
    private DownloadProgressListener downloadProgressListener;

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here, unlike the networking library, which uses it to order
         * queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        // build the get or download request
        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public static void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) post(listener, null, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response gives an ANError whose only content is an "HTTP <code>"
                    // message, unlike the library's, which also carries the error code and body.
                    if (response.isSuccessful()) post(listener, response.body().string(), null);
                    else post(listener, null, new ANError("HTTP " + response.code()));
                } catch (IOException e) {
                    if (!call.isCanceled()) post(listener, null, new ANError(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    // start the download; a failed one leaves no file behind
    public void startDownload(final DownloadListener listener) {
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) post(listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(builder.dirPath, builder.fileName);
                try {
                    if (!response.isSuccessful()) {
                        post(listener, new ANError("HTTP " + response.code()));
                        return;
                    }
                    final long total = response.body().contentLength();
                    long done = 0;
                    new File(builder.dirPath).mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long bytes = done;
                            if (downloadProgressListener != null) runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgressListener.onProgress(bytes, total);
                                }
                            });
                        }
                    }
                    post(listener, null);
                } catch (IOException e) {
                    file.delete();
                    if (!call.isCanceled()) post(listener, new ANError(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void enqueue(Callback callback) {
        client.newCall(new Request.Builder().url(builder.url).tag(builder.tag).build()).enqueue(callback);
    }

    private static void post(final StringRequestListener listener, final String response, final ANError error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (error == null) listener.onResponse(response);
                else listener.onError(error);
            }
        });
    }

    private static void post(final DownloadListener listener, final ANError error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (error == null) listener.onComplete();
                else listener.onError(error);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
