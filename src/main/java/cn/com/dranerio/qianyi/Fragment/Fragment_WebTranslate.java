/*
 * Shows a translation web page in an AgentWeb view, with the starting URL taken from the fragment
 * arguments. onCreateView only finds the views; the web view is built and the page loaded later in
 * onLazyInitView, and the web view is destroyed in onDestroy if it was ever built. After each page
 * finishes loading, injected scripts hide up to three page elements. A toolbar reloads the current
 * page or returns to the starting URL, and any download is answered with a notice dialog instead.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.client.MiddlewareChromeClient;
import cn.com.dranerio.qianyi.client.MiddlewareWebViewClient;
import cn.com.dranerio.qianyi.common.CommonWebChromeClient;
import cn.com.dranerio.qianyi.common.WebUiController;
import cn.com.dranerio.utils.DialogHelper;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.HashMap;

public class Fragment_WebTranslate extends BaseMainFragment {
    /**
     * Starting address from the arguments; the home button returns to it.
     */
    private String url;
    private  LinearLayout webContainer;
    private AgentWeb agentWeb;
    private ImageButton refreshButton;
    private ImageButton homeButton;
    private MiddlewareWebViewClient middlewareWebClient;
    private MiddlewareChromeClient middlewareChromeClient;
    /**
     * Returns false for every request, so AgentWeb handles all page permission requests itself.
     */
    protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
    /**
         * PermissionInterceptor 能达到 url1 允许授权  url2 拒绝授权的 效果。如果 return true 后 AgentWeb 不会再处理
         *
         * @param url
         * @param permissions
         * @param action      请求结果
         * @return true  该Url对应页面请求权限进行拦截 ，false 表示不拦截。
         */
    @Override
    public boolean intercept(String url, String[] permissions, String action) {
        return false;
    }
    };

    protected WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    };



    protected WebViewClient webViewClient = new WebViewClient() {
        private HashMap<String, Long> timer = new HashMap<>();
        @Override
        public void onPageFinished(WebView view, String url) {

            // super runs first, then the hide scripts, on every finished page, including later
            // navigations.
            super.onPageFinished(view, url);

            //页面加载完成后，隐藏网页中的部分元素
            injectHideScript(view);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view,  request);
        }

    };

    /**
     * 通过注入js，隐藏网页中指定class的元素
     * @param view
     */
    private void injectHideScript(WebView view) {
        // The first loadUrl defines hide_element in the page, so it must come before the calls
        // that use it. Each call hides only the first element with that class and does nothing if
        // none exists.
        String url = "";
        String hide_js = "javascript: function hide_element(className) {\n        var item = document.getElementsByClassName(className)[0];\n        if(item){        item.style.display = \"none\";\n       }   }";
        view.loadUrl(hide_js);
        url = "javascript: hide_element(\"new-header-dl\");";
        view.loadUrl(url);
        url = "javascript: hide_element(\"app-guide\");";
        view.loadUrl(url);
        url="javascript: hide_element(\"intro-title\");";
        view.loadUrl(url);
    }


    /**
     * onLazyInitView reads "url" back from these arguments.
     */
    public static Fragment_WebTranslate newInstance(String title,String url) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        Fragment_WebTranslate fragment = new Fragment_WebTranslate();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the chrome middleware in a field and returns it; the anonymous subclass adds no
     * behaviour.
     */
    protected MiddlewareWebChromeBase createChromeClient() {
        middlewareChromeClient = new MiddlewareChromeClient() {
        };
        return middlewareChromeClient;
    }
    /**
     * Both overrides defer to the parent class, so URL handling is whatever
     * MiddlewareWebViewClient does.
     */
    protected MiddlewareWebClientBase createWebClient() {
        middlewareWebClient = new MiddlewareWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true only when the parent handled the URL; otherwise the WebView loads
                // it itself.
                if(super.shouldOverrideUrlLoading(view, url)){
                    return true;
                }
                return false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view,request);
            }
        };
        return middlewareWebClient;
    }
    /**
     * Settings object that only keeps a reference to the AgentWeb it is bound to.
     */
    public  IAgentWebSettings createWebSettings(){
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                mAgentWeb = agentWeb;
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here. AgentWeb is attached to webContainer later in onLazyInitView, so
        // root_layout must exist in this layout.
        View view = inflater.inflate(R.layout.fragment_baidu_translate, container, false);
        refreshButton = (ImageButton)view.findViewById(R.id.toolbar_refresh);
        homeButton = (ImageButton)view.findViewById(R.id.toolbar_home);
        webContainer =(LinearLayout) view.findViewById(R.id.root_layout);
        return view;
    }
    /**
     * 开始用AgentWeb加载网页
     * @param savedInstanceState
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {

        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        url = getArguments().getString("url");
        // Builds the web view into webContainer with full-size layout params, using this
        // fragment's web client, permission interceptor, strict security type and middleware
        // clients, then loads url. go starts the load, so every setting has to be in the chain
        // before it.
        agentWeb = AgentWeb.with(this)// 传入Activity or Fragment
                .setAgentWebParent(webContainer,-1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .setAgentWebWebSettings(createWebSettings())
                .setWebViewClient(webViewClient)
                .setWebChromeClient(new CommonWebChromeClient())
                .setPermissionInterceptor(permissionInterceptor)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebUIController(new WebUiController(getActivity()))
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .useMiddlewareWebChrome(createChromeClient())
                .useMiddlewareWebClient(createWebClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)// 打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(url);

        // The listeners are attached here rather than in onCreateView because they need agentWeb,
        // which exists only after the chain above.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads whatever page is showing now, which may differ from url after
                // navigation.
                agentWeb.getUrlLoader().reload();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always goes back to the starting address, not the last page visited.
                agentWeb.getUrlLoader().loadUrl(Fragment_WebTranslate.this.url);
            }
        });


        // Replaces download handling for this web view: nothing is downloaded, and the dialog's
        // button only closes the dialog.
        agentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DialogHelper.showOkDialog(_mActivity, "提示", "暂不支持下载App，请到手机应用商店内搜索下载！", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // onLazyInitView may not have run for a page that was never shown.
        if (agentWeb != null) {
            // The WebView is destroyed to release its resources before the fragment itself is torn
            // down.
            agentWeb.getWebCreator().getWebView().destroy();
        }
        super.onDestroy();
    }

}
