/*
 * Robolectric tests that drive the account screens end to end. Each test builds activities through
 * AccountTestSupport.open, types into fields and clicks buttons. It then idles the main looper
 * until QianyiServer's answer has been handled. Most tests register a freshly named user, so they
 * don't collide in the server's state shared by the class. Outcomes are read from toasts, activity
 * result codes, QianyiApplication's user space and the cookie store.
 */
package cn.com.dranerio.account;

import static cn.com.dranerio.account.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.domain.UserInfo;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.*;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.UserAccountHelper;
import cn.com.dranerio.utils.VIPChecker;
import cn.com.dranerio.qianyi.activity.AboutActivity;
import cn.com.dranerio.utils.VideoPlayerHelper;
import cn.com.dranerio.server.QianyiServer;

import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Sign-in, register, account page, WeChat, VIP centre and payment, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void start() throws Exception {
        startApp();
    }

    @Test
    public void storedCredentialsFillTheFormAndOnlyTheRightPasswordSignsIn() throws Exception {
        String name = newUserName("login");
        register(name, "right");
        // Only the password differs from the one registered, so a wrong-password failure is what
        // the first click tests.
        QianyiApplication.getInstance().saveCredentials(name, "wrong");
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        assertEquals(name, text(activity, R.id.username));
        assertEquals("wrong", text(activity, R.id.password));
        // What the keyboard is told: a text field, so it offers text entry.
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the field's input type; masking with
        // TYPE_MASK_CLASS keeps only the class bits, so variation flags don't affect the check.
        activity.findViewById(R.id.username).onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);

        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("登录失败");
        // A failed sign-in must leave no user space behind.
        assertNull(QianyiApplication.getInstance().getUserSpace());

        type(activity, R.id.password, "right");
        activity.findViewById(R.id.btn_login).performClick();
        // On success the screen finishes itself; waitFor allows it up to 5 s.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Filled from the server's uid, username, name and dateline.
        UserSpaceItem user = QianyiApplication.getInstance().getUserSpace();
        // userId comes from the server's uid, so any positive value passes.
        assertTrue(user.userId > 0);
        assertEquals(name, user.userName);
        assertEquals(name, user.realName);
        assertFalse(user.createdDate.isEmpty());
    }

    @Test
    public void anAnswerWithoutAResultTagIsAnUnknownError() {
        // A body with no result tag, here an HTML gateway page, must make both parsers return
        // false and set the fixed 未知错误 message.
        assertFalse(UserInfo.parseLoginResult("<html>502 Bad Gateway</html>"));
        assertEquals("未知错误", UserInfo.getLoginError());
        assertFalse(UserInfo.parseRegisterResult("<html>502 Bad Gateway</html>"));
        assertEquals("未知错误", UserInfo.getRegisterError());
    }

    @Test
    public void emptySavedCredentialsAreNoCredentials() {
        // Saving a UserInfo whose name and password were never set must not count as stored
        // credentials; once both are set, loading succeeds.
        new UserInfo().saveCredentials();
        assertFalse(new UserInfo().loadCredentials());
        UserInfo user = new UserInfo();
        user.setUsername("saved");
        user.setPassword("pw");
        user.saveCredentials();
        assertTrue(new UserInfo().loadCredentials());
    }

    @Test
    public void forgottenPasswordPageLoadsWithItsScriptInterface() {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        login.findViewById(R.id.btn_lostpassword).performClick();
        // Robolectric only records the Intent from the click, so started(login) hands it to a
        // newly built page activity.
        CommonWebPageActivity page = open(CommonWebPageActivity.class, started(login));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.mwebview));
        assertEquals(ConstantUrls.LOST_PASSWORD_URL, web.getLastLoadedUrl());
        // The page registers itself as the java_obj JavaScript interface.
        assertSame(page, web.getJavascriptInterface("java_obj"));
    }

    /** Once as 男 and once as 女: each new account has the sex chosen, the one the 我的 header's icon shows. */
    @Test
    public void registeringRefusesAnEmptyFieldThenSignsTheNewUserInWithTheChosenSex() throws Exception {
        // 1 selects the male button and 2 the female one; the server must echo the same value back
        // into the user space.
        for (int sex : new int[] {1, 2}) {
            AccountLoginActivity login = open(AccountLoginActivity.class, null);
            login.findViewById(R.id.btn_register).performClick();
            Intent request = started(login);
            RegisterActivity activity = open(RegisterActivity.class, request);
            // The agreement box is ticked but the username is empty, so the first refusal is the
            // empty-username toast.
            String name = newUserName("reg");
            ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
            type(activity, R.id.email, name + "@mail.cn");
            activity.findViewById(R.id.btn_register).performClick();
            waitForToast("用户名不能为空！");

            type(activity, R.id.username, name);
            // Calls the focus listener by hand to imitate leaving the username field, which
            // Robolectric doesn't do on its own.
            activity.findViewById(R.id.username).getOnFocusChangeListener().onFocusChange(activity.findViewById(R.id.username), false);
            type(activity, R.id.password, "pw123");
            type(activity, R.id.confirm_password, "pw123");
            ((RadioButton) activity.findViewById(sex == 1 ? R.id.male : R.id.female)).setChecked(true);
            activity.findViewById(R.id.btn_register).performClick();
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

            // Register's OK result is fed back to the login screen, which must then finish with
            // the new user in the session.
            shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent());
            waitFor(login::isFinishing);
            assertEquals(name, QianyiApplication.getInstance().getUserSpace().userName);
            assertEquals(sex, QianyiApplication.getInstance().getUserSpace().sex);
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String name = signIn("out");
        UserInfoActivity activity = open(UserInfoActivity.class, null);
        assertEquals(name, text(activity, R.id.txt_usersafe));
        // WeChat binding must report 微信不可用 and leave the page open for the logout click.
        activity.findViewById(R.id.btnweixinbind).performClick();
        waitForToast("微信不可用");
        activity.findViewById(R.id.btn_logout).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(QianyiApplication.getInstance().getUserSpace());
        // Logout must also drop the auth cookie, not only the in-memory user.
        assertFalse(CookieBridge.hasAuthCookie());
    }

    @Test
    public void deletingTheAccountNeedsTheTypedWord() throws Exception {
        String name = signIn("del");
        DeleteAccountActivity activity = open(DeleteAccountActivity.class, null);
        // A space between the two characters must not match, and the account stays signed in.
        type(activity, R.id.etConform, "删 除");
        activity.findViewById(R.id.btn_delete).performClick();
        waitForToast("请先在输入框内输入'删除'两个字！");
        assertTrue(UserAccountHelper.isLoggedIn());

        type(activity, R.id.etConform, "删除");
        activity.findViewById(R.id.btn_delete).performClick();
        waitFor(activity::isFinishing);
        assertNull(QianyiApplication.getInstance().getUserSpace());
        // The deleted name must now give -1 from login instead of the 0 of a working sign-in.
        assertEquals(-1, login(name, "secret"));
    }

    @Test
    public void deletingWithAnExpiredSessionKeepsTheAccount() throws Exception {
        String name = signIn("delx");
        // The sign-in cookie expires; the server then answers to_login.
        HttpUrl site = HttpUrl.parse(ConstantUrls.BASE_URL + "/");
        OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(site, List.of(Cookie.parse(site, "uchome_auth=x; Path=/; Max-Age=0")));
        DeleteAccountActivity activity = open(DeleteAccountActivity.class, null);
        type(activity, R.id.etConform, "删除");
        activity.findViewById(R.id.btn_delete).performClick();
        waitForToast("注销账号失败!");
        // The failure must keep the screen open, the local user space and the server account,
        // which still signs in with code 0.
        assertFalse(activity.isFinishing());
        assertEquals(name, QianyiApplication.getInstance().getUserSpace().userName);
        assertEquals(0, login(name, "secret"));
    }

    @Test
    public void emailAndPasswordChangeFromTheAccountPage() throws Exception {
        String name = signIn("mail");
        UserInfoActivity info = open(UserInfoActivity.class, null);
        info.findViewById(R.id.btnmailbind).performClick();
        Intent request = started(info);
        UpdateMailPasswordActivity activity = open(UpdateMailPasswordActivity.class, request);
        type(activity, R.id.et_email, name + "@new.cn");
        activity.findViewById(R.id.btn_save).performClick();
        // An email alone is refused, because both fields are required.
        waitForToast("邮箱和密码都不能为空！");

        type(activity, R.id.et_password, "changed");
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(activity::isFinishing);
        // The result code set by the edit screen is passed back to the account page, which must
        // then show the new address and 已绑定.
        shadowOf(info).receiveResult(request, shadowOf(activity).getResultCode(), new Intent());
        assertEquals(name + "@new.cn", text(info, R.id.tv_mail));
        assertEquals("已绑定", text(info, R.id.btnmailbind));
        // The changed password must work on the server.
        assertEquals(0, login(name, "changed"));
    }

    @Test
    public void weixinSignInIsNotAvailable() throws Exception {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.findViewById(R.id.btn_weixinlogin).performClick();
        // Until the privacy box is ticked, the WeChat button only asks for it; once ticked, it
        // reports 微信不可用 and the screen stays open.
        waitForToast("请您勾选确认下方的 同意 《隐私政策》！");
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        activity.findViewById(R.id.btn_weixinlogin).performClick();
        waitForToast("微信不可用");
        assertFalse(activity.isFinishing());
    }

    /** Taps the VIP page's "paynow" link the way the WebView hands it to the page client. */
    private static Intent tapPayNow(VipCenterActivity vip) {
        WebView webView = vip.findViewById(R.id.mwebview);
        // A true return means the client handled the link itself by starting PayActivity, whose
        // recorded Intent is returned.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ConstantUrls.BASE_URL + "/vip/paynow"));
        return started(vip);
    }

    @Test
    public void payingAnswersUnpaidAndTheUserStaysNonVip() throws Exception {
        String name = signIn("vip");
        VipCenterActivity vip = open(VipCenterActivity.class, null);
        // The centre page's URL must start with /vip/center? and carry the signed-in uid as a
        // parameter.
        String page = shadowOf((WebView) vip.findViewById(R.id.mwebview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(ConstantUrls.BASE_URL + "/vip/center?")
                && page.contains("uid=" + QianyiApplication.getInstance().getUserSpace().userId));

        PayActivity pay = open(PayActivity.class, tapPayNow(vip));
        assertEquals(name, text(pay, R.id.tv_userName));
        pay.findViewById(R.id.weixin_pay).performClick();
        // WeChat pay shows two toasts; the general failure comes last, and the earlier one is
        // found with showedToast.
        waitForToast("调用支付失败！");
        assertTrue(ShadowToast.showedToast("本机替身服务器不支持微信支付"));
        pay.findViewById(R.id.alipay_pay).performClick();
        waitForToast("支付宝支付未完成，本次没有付款");
        assertFalse(pay.isFinishing());
        // Refetching the user from the server confirms no VIP was granted.
        fetchUser();
        assertFalse(VIPChecker.isVip());
    }

    /** Only a test's own call makes an account VIP on the server; the app then lets its speech through. */
    @Test
    public void anAccountTheServerMarksVipPassesTheSpeechGate() throws Exception {
        String name = signIn("vipok");
        // setVip takes the user name and an expiry in epoch seconds, here one hour from now.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL).setVip(name, System.currentTimeMillis() / 1000 + 3600);
        fetchUser();
        assertTrue(VIPChecker.isVip());
        // AboutActivity only hosts the helper; a VIP user gets past the gate to the waiting toast.
        new VideoPlayerHelper(open(AboutActivity.class, null), null).playAuthorized("дом");
        waitForToast("请稍后...");
    }

    @Test
    public void thePayScreenReturningOkReloadsTheVipPage() {
        // Needs no server: a local user space is enough to open the VIP page.
        UserSpaceItem user = new UserSpaceItem();
        user.userName = "paid_user";
        QianyiApplication.getInstance().setUserSpace(user);
        VipCenterActivity vip = open(VipCenterActivity.class, null);
        WebView webView = vip.findViewById(R.id.mwebview);
        String page = shadowOf(webView).getLastLoadedUrl();
        Intent request = tapPayNow(vip);
        // Moving the WebView to about:blank makes the reload after RESULT_OK visible as a return
        // to the centre URL.
        webView.loadUrl("about:blank");
        shadowOf(vip).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
