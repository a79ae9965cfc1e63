package cn.com.dranerio.qianyi.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebClientBase;

public class MiddlewareWebViewClient extends MiddlewareWebClientBase {

    /**
     * The counter is static, so it is shared by every instance and counts calls to both overloads.
     */
    private static int requestCount = 1;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        new StringBuilder().append("MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:").append(request.getUrl().toString()).append("  c:" + (requestCount++) + "");
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        new StringBuilder().append("MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:").append(url).append("  c:" + (requestCount++) + "");
        return super.shouldOverrideUrlLoading(view, url);
    }



}
