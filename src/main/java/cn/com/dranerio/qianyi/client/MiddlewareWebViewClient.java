/*
 * Web view client for AgentWeb's middleware chain. It overrides the request-based and the
 * string-based URL loading callbacks, and both return the base class's decision unchanged.
 */
package cn.com.dranerio.qianyi.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebClientBase;

public class MiddlewareWebViewClient extends MiddlewareWebClientBase {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }



}
