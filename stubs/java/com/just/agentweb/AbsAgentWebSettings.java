// Stand-in for AgentWeb's AbsAgentWebSettings: JavaScript and DOM storage on, and the AgentWeb handed to the subclass.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // AgentWeb's version also sets caching, zoom and file access here.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return this;
    }
}
