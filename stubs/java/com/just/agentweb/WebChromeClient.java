// Stand-in for AgentWeb's WebChromeClient: the page's own chrome client, an Android WebChromeClient.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
