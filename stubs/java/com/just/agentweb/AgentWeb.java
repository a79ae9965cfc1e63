// Stand-in for AgentWeb: puts a real WebView (with a progress bar and an error view) into the
// caller's parent and chains the clients: middlewares first, then DefaultWebClient, then the page's own.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    // STRICT_CHECK guards JavaScript interfaces on Android before 4.2, which the app doesn't run on.
    public enum SecurityType {
        STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final ProgressBar indicator;
    private final View errorView;
    private final AgentWebUIControllerImplBase uiController;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorHeight;
        private IAgentWebSettings settings;
        private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient();
        private android.webkit.WebChromeClient webChromeClient = new android.webkit.WebChromeClient();
        private AgentWebUIControllerImplBase uiController = new AgentWebUIControllerImplBase();
        private int errorLayout;
        private int errorClickId = -1;
        private MiddlewareWebChromeBase chromeHead;
        private MiddlewareWebChromeBase chromeTail;
        private MiddlewareWebClientBase clientHead;
        private MiddlewareWebClientBase clientTail;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return setAgentWebParent(parent, -1, layoutParams);
        }

        // A progress bar heightDp high over the page; color -1 keeps the theme's colour.
        public Builder useDefaultIndicator(int color, int heightDp) {
            // The colour is ignored here, so the bar always takes the theme's colour; AgentWeb
            // paints it in the given colour.
            indicatorHeight = heightDp;
            return this;
        }

        public Builder useDefaultIndicator() {
            return useDefaultIndicator(-1, 3);
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        // The app declares no camera, microphone or location permission, so no page permission can
        // be granted whatever the interceptor says: WebView denies them.
        public Builder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            uiController = controller;
            return this;
        }

        // Shown when the main frame fails to load; a click on clickViewId (-1: anywhere) reloads.
        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public Builder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            if (chromeHead == null) chromeHead = middleware;
            else chromeTail.setNext(middleware);
            chromeTail = middleware;
            return this;
        }

        public Builder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            if (clientHead == null) clientHead = middleware;
            else clientTail.setNext(middleware);
            clientTail = middleware;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    private AgentWeb(Builder b) {
        activity = b.activity;
        uiController = b.uiController;
        uiController.bind(activity);
        webView = new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setVisibility(View.GONE);
        if (b.indicatorHeight > 0) {
            int height = (int) (b.indicatorHeight * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        }

        // With no error layout set, nothing covers a failed page, so the WebView's own error page
        // shows; AgentWeb falls back to its built-in error layout.
        errorView = b.errorLayout == 0 ? null : LayoutInflater.from(activity).inflate(b.errorLayout, frame, false);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View clickView = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorView(false);
                    webView.reload();
                }
            });
        }
        b.parent.addView(frame, b.index, b.layoutParams);

        IAgentWebSettings settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        settings.toSetting(webView);
        if (settings instanceof AbsAgentWebSettings) ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);

        DefaultWebClient defaultClient = new DefaultWebClient(this, activity, b.openOtherPageWays, b.interceptUnknownUrl);
        defaultClient.setNext(b.webViewClient);
        if (b.clientTail != null) b.clientTail.setNext(defaultClient);
        webView.setWebViewClient(b.clientHead != null ? b.clientHead : defaultClient);

        MiddlewareWebChromeBase indicatorClient = new MiddlewareWebChromeBase() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                indicator.setProgress(newProgress);
                indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        };
        indicatorClient.setNext(b.webChromeClient);
        if (b.chromeTail != null) b.chromeTail.setNext(indicatorClient);
        webView.setWebChromeClient(b.chromeHead != null ? b.chromeHead : indicatorClient);
    }

    // Everything is set up once createAgentWeb returns.
    public AgentWeb ready() {
        // AgentWeb returns a PreAgentWeb here, whose go gives the AgentWeb; returning this lets
        // the same chain of calls compile.
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    // loadUrl and reload.
    public WebView getUrlLoader() {
        return webView;
    }

    // onPause and onResume.
    public WebView getWebLifeCycle() {
        return webView;
    }

    public AgentWeb getWebCreator() {
        // AgentWeb returns a WebCreator here; returning this keeps getWebCreator().getWebView()
        // working.
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    // Back steps through the page history before it leaves the page.
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    AgentWebUIControllerImplBase getUIController() {
        return uiController;
    }

    void showErrorView(boolean show) {
        if (errorView != null) errorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
