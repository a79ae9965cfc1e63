/*
 * Tests the one-sentence news screen against the local QianyiServer: its page load and fixed
 * title, its sound button, the cookies it hands to the WebView after a sign-in, the links its
 * WebViewClient intercepts, and its error panel. Each test opens the screen with the same extras
 * through open(), which stores the activity and its WebView in fields for the assertions.
 */
package cn.com.dranerio.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.LoginActivity;
import cn.com.dranerio.qianyi.activity.SpeakNewsDetailActivity;
import cn.com.dranerio.qianyi.activity.VipCenterActivity;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.UserAccountHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 新闻俄语一句话 (SpeakNewsDetailActivity): the page, its two audio buttons and the links it catches. */
@RunWith(RobolectricTestRunner.class)
public class LessonNewsTest {

    /**
     * The page lives under the server's base URL, so cookies stored for that host apply to it.
     */
    private final String page = ConstantUrls.BASE_URL + "/news/1";
    private SpeakNewsDetailActivity a;
    private WebView web;

    @Before
    public void startServer() throws Exception {
        // The server is started for ConstantUrls.BASE_URL before every test, so the register,
        // login and page requests below get answers.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
    }

    private void open() {
        // "sound" and "teacher" are built from the SPEAK_URL and VOICE_URL format strings with the
        // test's arguments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakNewsDetailActivity.class)
                .putExtra("URL", page).putExtra("Title", "新闻").putExtra("blogid", "1")
                .putExtra("sound", String.format(ConstantUrls.SPEAK_URL, 2, "Privet"))
                .putExtra("teacher", String.format(ConstantUrls.VOICE_URL, "Privet"));
        a = Robolectric.buildActivity(SpeakNewsDetailActivity.class, intent).setup().get();
        web = a.findViewById(R.id.mwebview);
    }

    @Test
    public void pageLoadsAndItsSoundButtonPlays() {
        open();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The heading is the screen's fixed title, not the "Title" extra ("新闻") passed in.
        assertEquals("新闻俄语一句话", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        a.findViewById(R.id.view_tool1).performClick();
        // Tapping the first tool button shows this toast, which is the only visible sign the tap
        // was handled.
        assertEquals("请稍后...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageGetsTheSignInCookie() throws Exception {
        // A one-slot array lets the anonymous callbacks store a value, because they cannot assign
        // to a local variable.
        final String[] result = new String[1];
        // Registers a user, then signs in from the success callback, so the login happens only
        // after registration has answered.
        OkGo.<String>post(ConstantUrls.REGISTER_URL).params("username", "news_user").params("password", "pw1")
                .params("password2", "pw1").params("email", "news_user@mail.cn").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                new UserAccountHelper(RuntimeEnvironment.getApplication()).login("news_user", "pw1", false,
                        new UserAccountHelper.LoginResultCallback() {
                    @Override
                    public void onResult(int resultCode, String response) {
                        result[0] = response;
                    }
                });
            }
        });
        // Waits up to 500 × 10 ms ≈ 5 s. Each turn idles the main looper so that OkGo's callbacks,
        // posted there, can run, and the loop stops once the login callback has stored its
        // response.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        HttpUrl site = HttpUrl.parse(page);
        // A second cookie is stored for the page's host, so the check below shows the screen
        // copies every stored cookie for the page, not only the sign-in one.
        OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(site, List.of(Cookie.parse(site, "lang=ru; Path=/")));
        open();
        String cookies = CookieManager.getInstance().getCookie(page);
        // The actual cookie string is the failure message, so a failed run shows what the WebView
        // received.
        assertTrue(cookies, cookies.contains("uchome_auth=") && cookies.contains("lang=ru"));
    }

    @Test
    public void loginAndTeacherLinksAreCaughtAndTheTeacherNeedsVip() {
        open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // This link, with its "go" query value as given, is caught and opens LoginActivity instead
        // of loading.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?go=b4d5278120ee5c3afb5f68b86af3d575"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // "/teacher" is caught too, and with no VIP account it opens VipCenterActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "/teacher"));
        assertEquals(VipCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Other links under the page return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "/2"));
    }

    @Test
    public void failedLoadShowsTheErrorPanel() {
        open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The callbacks are fed in the order a real failed load produces. The error panel must
        // still be showing after onPageFinished, which arrives after the error.
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, -2, "offline", page);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webPanel).getVisibility());
    }
}
