// Stand-in for AgentWeb's IAgentWebSettings: sets up the WebView's settings.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);
}
