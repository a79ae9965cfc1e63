// Stand-in for AgentWeb's WebViewClient: the page's own client, an Android WebViewClient.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
