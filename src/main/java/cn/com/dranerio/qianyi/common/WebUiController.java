/*
 * AgentWeb UI controller built with an Activity. The selection prompt and the message display both
 * defer entirely to AgentWebUIControllerImplBase, so they behave as the library default.
 */
package cn.com.dranerio.qianyi.common;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;

public class WebUiController extends AgentWebUIControllerImplBase {

    private Activity activity;

    public WebUiController(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onSelectItemsPrompt(WebView webView, String title, String[] items, Handler.Callback callback) {
        super.onSelectItemsPrompt(webView, title, items, callback);
    }

    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);
    }

}
