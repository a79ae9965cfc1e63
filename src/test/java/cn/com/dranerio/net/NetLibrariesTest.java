package cn.com.dranerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.CookieBridge;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App code that rests on the OkGo stand-in: the sign-in cookie CookieBridge reads, kept by SPCookieStore. */
@RunWith(RobolectricTestRunner.class)
public class NetLibrariesTest {

	@BeforeClass
	public static void startServer() throws Exception {
		QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
	}

	/** A new OkGo client on a new SPCookieStore, as QianyiApplication.onCreate makes one at each start. */
	private static void startOkGo() {
		Application app = RuntimeEnvironment.getApplication();
		OkGo.getInstance().init(app).setOkHttpClient(
				new OkHttpClient.Builder().cookieJar(new CookieJarImpl(new SPCookieStore(app))).build());
	}

	/** Runs the request and waits (main looper idled) for the StringCallback's answer. */
	private static String send(Request<String, ?> request) throws Exception {
		final String[] answer = new String[1];
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				answer[0] = response.body();
			}

			@Override
			public void onError(Response<String> response) {
				answer[0] = "error " + response.code();
			}
		});
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return answer[0];
	}

	@Test
	public void signInCookieOutlivesARestartAndLogoutClearsIt() throws Exception {
		startOkGo();
		assertFalse(CookieBridge.hasAuthCookie());
		assertEquals("registered", send(OkGo.<String>post(ConstantUrls.REGISTER_URL).params("username", "cookie_user")
				.params("password", "pw1").params("password2", "pw1").params("email", "cookie_user@mail.cn")));
		assertEquals("{\"result\":\"login_success\"}", send(OkGo.<String>post(ConstantUrls.LOGIN_URL)
				.params("username", "cookie_user").params("password", "pw1").params("cookietime", "315360000")));
		assertTrue(CookieBridge.hasAuthCookie());

		startOkGo();
		assertTrue(CookieBridge.hasAuthCookie());
		assertEquals("do_success", send(OkGo.<String>get(ConstantUrls.LOGOUT_URL)));
		assertFalse(CookieBridge.hasAuthCookie());
		assertEquals("to_login", send(OkGo.<String>get(ConstantUrls.LOGOUT_URL)));
	}
}
