// Stand-in for AgentWeb's DefaultWebClient: the last link before the page's own client. It shows the
// error view when the main frame fails and hands links of other apps (tel:, intent:, ...) to them.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.net.URISyntaxException;

public class DefaultWebClient extends MiddlewareWebClientBase {

    public enum OpenOtherPageWays {
        ASK
    }

    private final AgentWeb agentWeb;
    private final Activity activity;
    private final OpenOtherPageWays openOtherPageWays;
    private final boolean interceptUnknownUrl;

    DefaultWebClient(AgentWeb agentWeb, Activity activity, OpenOtherPageWays openOtherPageWays, boolean interceptUnknownUrl) {
        this.agentWeb = agentWeb;
        this.activity = activity;
        this.openOtherPageWays = openOtherPageWays;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openOtherApp(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openOtherApp(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        agentWeb.showErrorView(false);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) agentWeb.showErrorView(true);
        super.onReceivedError(view, request, error);
    }

    // Web links stay in the WebView; without a way set, every link does. A link no app opens is
    // kept from the WebView when interceptUnkownUrl was asked for.
    private boolean openOtherApp(String url) {
        if (openOtherPageWays == null || url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("file:") || url.startsWith("about:")) {
            return false;
        }
        final Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return interceptUnknownUrl;
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            if (interceptUnknownUrl) agentWeb.getUIController().onShowMessage("没有可以打开该链接的应用", "shouldOverrideUrlLoading");
            return interceptUnknownUrl;
        }
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否打开其他应用？")
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null).show();
        return true;
    }
}
