// Stand-in for AgentWeb's MiddlewareWebChromeBase: a link in the chrome client chain; what it
// doesn't decide itself goes on to the next link, and in the end to the page's own chrome client.
package com.just.agentweb;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Only these five callbacks go down the chain; others such as onShowFileChooser stop here, while
 * AgentWeb passes all.
 */
public class MiddlewareWebChromeBase extends WebChromeClient {
    private android.webkit.WebChromeClient next = new android.webkit.WebChromeClient();

    void setNext(android.webkit.WebChromeClient next) {
        this.next = next;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        next.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        next.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return next.onJsAlert(view, url, message, result);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        next.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        next.onHideCustomView();
    }
}
