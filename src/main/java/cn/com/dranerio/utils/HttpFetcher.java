/*
 * Performs HTTP GET requests on a new thread per call and hands each outcome back through a
 * Handler, so callbacks run on the thread whose looper the Handler was bound to when the fetcher
 * was constructed. Text fetches read the body line by line, report progress, and can be abandoned
 * through the shared activeRequestId. Bitmap and file fetches send a single result. Each
 * constructor fills just one of the three callback fields, and the Handler calls them without null
 * checks, so an instance must only be used with the fetch method that matches its callback.
 */
package cn.com.dranerio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class HttpFetcher {

    /**
     * Message codes carried in Message.what. handleMessage routes several of these codes to the
     * same callback method.
     */
    private static final int MSG_TEXT_PROGRESS   = 2;
    private static final int MSG_TEXT_ERROR      = 3;
    private static final int MSG_TEXT_DONE       = 4;
    private static final int MSG_TEXT_CANCELED   = 5;

    private static final int MSG_IMAGE_STARTED   = 6;
    private static final int MSG_IMAGE_FAILED    = 7;
    private static final int MSG_IMAGE_LOADED    = 8;
    private static final int MSG_IMAGE_DONE      = 9;

    private static final int MSG_FILE_FAILED     = 10;
    private static final int MSG_FILE_FINISHED   = 11;
    private static final int MSG_FILE_DONE       = 12;
    private static final int MSG_FILE_CANCELED   = 13;

    private BitmapCallback bitmapCallback;
    private ResultCallback resultCallback;
    private FileCallback  fileCallback;
    /**
     * Id of the text request that is allowed to keep reading. It is written by fetchText and
     * cancel on the caller's thread and polled by the worker thread, hence volatile. cancel stores
     * -1, which stops any request whose id is not -1.
     */
    private volatile int activeRequestId;
    private int lastRequestId;

    /**
     * Text callbacks: progress fires once per line read, result fires for both success and error,
     * and canceled fires when the request's id is no longer the active one.
     */
    public interface ResultCallback {
        public void onTextProgress(final FetchResult result);
        public void onTextResult(final FetchResult result);
        public void onTextCanceled(final FetchResult result);
    }

    /**
     * fetchBitmap only ever posts codes that reach onBitmapResult. On failure it carries a null
     * bitmap and an error message.
     */
    public interface BitmapCallback {
        public void onBitmapProgress(final BitmapResult result);
        public void onBitmapResult(final BitmapResult result);
        public void onBitmapCanceled(final BitmapResult result);
    }

    /**
     * Success and failure from fetchFile both arrive at onFileResult.
     */
    public interface FileCallback {
        public void onFileProgress(final FileResult result);
        public void onFileResult(final FileResult result);
        public void onFileCanceled(final FileResult result);
    }

    /**
     * Snapshot of one text request. progress runs from 0 to 100, url echoes the originalUrl
     * argument rather than the fetched address, and headers is the caller's own map, passed back
     * only on success.
     */
    public class FetchResult {
        private int requestId;
        private String body;
        private String error;
        private boolean finished;
        private String tag;
        private String url;
        private String cookies;
        private HashMap<String, String> headers;
        private int progress;

        public FetchResult(int requestId, String body ,String error, boolean finished,
                           String tag, HashMap<String, String> headers, String url, String cookies, int progress) {
            this.requestId = requestId;
            this.body = body;
            this.error = error;
            this.finished = finished;
            this.tag = tag;
            this.headers = headers;
            this.url = url;
            this.cookies = cookies;
            this.progress = progress;
        }

        public String getCookies() {
            return cookies;
        }

        public String getTag() {
            return tag;
        }

        public String getError() {
            return error;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        public int getProgress() {
            return progress;
        }

        public String getBody() {
            return body;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getUrl() {
            return url;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Bitmap outcome. requestId is always 0 from fetchBitmap, and cookies is null on failure.
     */
    public class BitmapResult {
        private int requestId;
        private Bitmap bitmap;
        private String error;
        private boolean finished;
        private String tag;
        private String cookies;

        public BitmapResult(int requestId, Bitmap bitmap ,String error, boolean finished,
                            String tag, String cookies) {
            this.requestId = requestId;
            this.bitmap = bitmap;
            this.error = error;
            this.finished = finished;
            this.tag = tag;
            this.cookies = cookies;
        }

        public String getTag() {
            return tag;
        }

        public String getCookies() {
            return cookies;
        }

        public String getError() {
            return error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getRequestId() {
            return requestId;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * File outcome. fetchFile always sets requestId 0, finished true and cookies null, so a null
     * file is the only sign of failure.
     */
    public class FileResult {
        private int requestId;
        private File file;
        private String error;
        private boolean finished;
        private String tag;
        private String cookies;

        public FileResult(int requestId, File file, String error, boolean finished,
                          String tag, String cookies) {
            this.requestId = requestId;
            this.file = file;
            this.error = error;
            this.finished = finished;
            this.tag = tag;
            this.cookies = cookies;
        }

        public String getCookies() {
            return cookies;
        }

        public String getTag() {
            return tag;
        }

        public String getError() {
            return error;
        }

        public File getFile() {
            return file;
        }

        public int getRequestId() {
            return requestId;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * Created by the field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs the fetcher. msg.obj is the result object built by the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEXT_PROGRESS:
                    resultCallback.onTextProgress((FetchResult)msg.obj);
                    break;
                // Error and success share onTextResult. Callers tell them apart by isFinished or
                // by a non-empty error string.
                case MSG_TEXT_ERROR:
                case MSG_TEXT_DONE:
                    resultCallback.onTextResult((FetchResult)msg.obj);
                    break;
                case MSG_TEXT_CANCELED:
                    resultCallback.onTextCanceled((FetchResult)msg.obj);
                    break;
                case MSG_IMAGE_STARTED:
                    bitmapCallback.onBitmapProgress((BitmapResult)msg.obj);
                    break;
                case MSG_IMAGE_FAILED:
                case MSG_IMAGE_LOADED:
                    bitmapCallback.onBitmapResult((BitmapResult)msg.obj);
                    break;
                case MSG_FILE_FAILED:
                    fileCallback.onFileCanceled((FileResult)msg.obj);
                    break;
                case MSG_FILE_FINISHED:
                case MSG_FILE_DONE:
                    fileCallback.onFileResult((FileResult)msg.obj);
                    break;
                case MSG_IMAGE_DONE:
                    bitmapCallback.onBitmapResult((BitmapResult)msg.obj);
                    break;
                case MSG_FILE_CANCELED:
                    fileCallback.onFileResult((FileResult)msg.obj);
                    break;
            }
        }
    };


    /**
     * Each constructor stores only its own callback and leaves the other two null.
     */
    public HttpFetcher(ResultCallback callback) {
        resultCallback = callback;
        activeRequestId = 0;
        lastRequestId = 0;
    }

    public HttpFetcher(BitmapCallback callback) {
        bitmapCallback = callback;
        activeRequestId = 0;
        lastRequestId = 0;
    }

    public HttpFetcher(FileCallback callback) {
        fileCallback = callback;
        activeRequestId = 0;
        lastRequestId = 0;
    }

    /**
     * Only fetchText checks this value. Its worker sees the change before reading the next line,
     * stops, and posts onTextCanceled. Bitmap and file fetches run to the end regardless.
     */
    public void cancel() {
        activeRequestId = -1;
    }

    public void fetchText(final String url, final int requestId, final HashMap<String, String> headers,
                          final String tag, final String originalUrl, final String cookies)
    {
        // Marking this id active also stops an earlier fetchText that is still looping under a
        // different id, and that earlier request then reports canceled. Two calls with the same id
        // both run to completion.
        activeRequestId = requestId;
        final Handler _handler = handler;
        final HttpFetcher self = this;
        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    URL _url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
                    if (cookies != null)
                        conn.setRequestProperty("Cookie", cookies);
                    // Asks for an uncompressed body so the Content-Length used for progress
                    // matches the stream actually being read.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // getContentLength gives -1 when the header is absent, which makes every
                    // progress value 0.
                    int maxLength = conn.getContentLength();      // 取到文件的大小
                    is = conn.getInputStream();
                    StringBuffer buf = new StringBuffer();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    String cookieStr = "";
                    // This local shadows the cookies parameter. Each Set-Cookie value is joined
                    // with a trailing separator; for example, a=1 and b=2 give "a=1; b=2; ".
                    List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                    if(cookies != null){
                        for(String str : cookies){
                            cookieStr = cookieStr + str + "; ";
                        }
                    }
                    // The active id is checked once per line, so cancellation only takes effect
                    // between lines. readLine strips line terminators and they are never re-added,
                    // so the body is the lines run together.
                    while (requestId == activeRequestId) {
                        line = reader.readLine();
                        if(line == null) break;
                        // Percent of characters read so far, taken before the current line is
                        // appended. For example, 500 of 2000 gives 25; 0 when the length is unknown.
                        int progress = maxLength > 0 ? buf.length() * 100 / maxLength : 0;

                        // One progress message is posted per line, before that line is appended.
                        // Progress therefore compares characters already kept against a byte
                        // length, and it need not reach 100 before the done message.
                        _handler.sendMessage(_handler.obtainMessage(MSG_TEXT_PROGRESS,
                                self.new FetchResult(requestId, "", "", false, tag, null, originalUrl, cookieStr, progress)));
                        buf.append(line);
                    }
                    // If the id changed after the last line was read, the request still reports
                    // canceled with an empty body, even though the whole body was read.
                    if (requestId != activeRequestId)
                        _handler.sendMessage(_handler.obtainMessage(MSG_TEXT_CANCELED,
                                self.new FetchResult(requestId, "", "", false, tag, null, originalUrl, cookieStr, 100)));
                    else
                        _handler.sendMessage(_handler.obtainMessage(MSG_TEXT_DONE,
                            self.new FetchResult(requestId, buf.toString(), "", true, tag, headers, originalUrl, cookieStr, 100)));
                } catch (MalformedURLException e) {
                    // Both failure branches report finished false, the exception's message, no
                    // headers and empty cookies.
                    e.printStackTrace();
                    _handler.sendMessage(_handler.obtainMessage(MSG_TEXT_ERROR,
                        self.new FetchResult(requestId, "", e.getMessage(), false, tag, null, originalUrl, "", 100)));
                } catch (IOException e) {
                    e.printStackTrace();
                    _handler.sendMessage(_handler.obtainMessage(MSG_TEXT_ERROR,
                        self.new FetchResult(requestId, "", e.getMessage(), false, tag, null, originalUrl, "", 100)));
                } finally {
                    // Closes the stream whether reading finished, was abandoned or failed. An
                    // error from close itself is ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Has no request id and no cancellation. It opens one connection with a 6-second connect
     * timeout, gathers response cookies the same way as fetchText, then decodes the whole stream
     * into one Bitmap.
     */
    public void fetchBitmap(final String url, final String tag, final String cookies) {
        final Handler _handler = handler;
        final HttpFetcher self = this;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL _url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    if (cookies != null)
                        conn.setRequestProperty("Cookie", cookies);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                    String cookieStr = "";
                    if(cookies != null){
                        for(String str : cookies){
                            cookieStr = cookieStr + str + "; ";
                        }
                    }
                    // decodeStream returns null for data it cannot decode. That case still arrives
                    // as a loaded result, with a null bitmap.
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    _handler.sendMessage(_handler.obtainMessage(MSG_IMAGE_LOADED,
                        self.new BitmapResult(0, bmp, "", true, tag, cookieStr)));
                } catch (Exception e) {
                    e.printStackTrace();
                    _handler.sendMessage(_handler.obtainMessage(MSG_IMAGE_FAILED,
                        self.new BitmapResult(0, null, e.getMessage(), false, tag, null)));
                }
            }
        };
        thread.start();
    }

    /**
     * Saves the response through FileUtil.saveStreamToFile under a directory and file name that
     * are the same fixed values for every call, then reports the File it returns.
     */
    public void fetchFile(final String url, final String tag, final String cookies) {
        final Handler _handler = handler;
        final HttpFetcher self = this;
        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    URL _url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    if (cookies != null)
                        conn.setRequestProperty("Cookie", cookies);
                    conn.connect();
                    is = conn.getInputStream();
                    File f = FileUtil.saveStreamToFile("cache", "1.mp3", is);

                    _handler.sendMessage(_handler.obtainMessage(MSG_FILE_DONE,
                            self.new FileResult(0, f, "", true, tag, null)));
                } catch (Exception e) {
                    // On any exception the result still has finished true and an empty error; only
                    // the file is null.
                    e.printStackTrace();
                    _handler.sendMessage(_handler.obtainMessage(MSG_FILE_FINISHED,
                            self.new FileResult(0, null, "", true, tag, null)));
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        thread.start();
    }

    public void onHeaders(String url, List<String> hdrs, String tag, String cookies){
    }
}
