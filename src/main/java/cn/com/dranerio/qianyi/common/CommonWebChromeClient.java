/*
 * AgentWeb chrome client whose progress callback only passes through to the library's
 * WebChromeClient.
 */
package cn.com.dranerio.qianyi.common;

import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
