/*
 * Web chrome client for AgentWeb's middleware chain. Both overrides only pass through to
 * MiddlewareWebChromeBase, so alerts and progress keep the base behaviour.
 */
package cn.com.dranerio.qianyi.client;

import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase {


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        //拦截到alert
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
