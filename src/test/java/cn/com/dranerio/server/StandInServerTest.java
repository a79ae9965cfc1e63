package cn.com.dranerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.QueryResultItem;
import cn.com.dranerio.utils.DictJsonHelper;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in server's answers, read as the app reads them, at the URLs ConstantUrls names. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
	private static QianyiServer server;
	private final OkHttpClient client = new OkHttpClient();

	@BeforeClass
	public static void startServer() throws Exception {
		server = QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
	}

	private Response call(String url, String cookie, String... form) throws Exception {
		Request.Builder b = new Request.Builder().url(url);
		if (cookie != null) {
			b.header("Cookie", cookie);
		}
		if (form.length > 0) {
			FormBody.Builder body = new FormBody.Builder();
			for (int i = 0; i < form.length; i += 2) {
				body.add(form[i], form[i + 1]);
			}
			b.post(body.build());
		}
		return client.newCall(b.build()).execute();
	}

	private String body(String url, String cookie, String... form) throws Exception {
		try (Response r = call(url, cookie, form)) {
			return r.body().string();
		}
	}

	private String register(String name) throws Exception {
		return body(ConstantUrls.REGISTER_URL, null, "username", name, "password", "pw1", "password2", "pw1", "email", name + "@mail.cn");
	}

	/** Signs in and gives the "uchome_auth=..." cookie. */
	private String login(String name) throws Exception {
		try (Response r = call(ConstantUrls.LOGIN_URL, null, "username", name, "password", "pw1", "cookietime", "315360000")) {
			assertEquals("login_success", new JSONObject(r.body().string()).getString("result"));
			String setCookie = r.header("Set-Cookie");
			assertTrue(setCookie, setCookie.contains("Path=/"));
			return setCookie.substring(0, setCookie.indexOf(';'));
		}
	}

	@Test
	public void lookupOfAFormParsesToItsBaseWordAndDictRows() throws Exception {
		String answer = body(String.format(ConstantUrls.DICT_QUERY_URL, URLEncoder.encode("книгу", "UTF-8")), null);
		DictJsonHelper helper = new DictJsonHelper();
		assertTrue(helper.parseResult(answer));
		assertEquals(0, helper.code);
		assertEquals(1, helper.transform);
		assertEquals("книга", helper.baseWord);
		List<QueryResultItem> rows = DictJsonHelper.parseDictList(answer);
		assertEquals(2, rows.size());
		assertEquals(1, rows.get(0).status);
		assertTrue(rows.get(0).audioUrl.contains("书"));
		assertEquals(2, rows.get(1).status);
	}

	@Test
	public void unknownWordAnswersAnErrorCodeAndNoRows() throws Exception {
		String answer = body(String.format(ConstantUrls.DICT_QUERY_URL, "qwxz"), null);
		DictJsonHelper helper = new DictJsonHelper();
		helper.parseResult(answer);
		assertEquals(1, helper.code);
		assertTrue(DictJsonHelper.parseDictList(answer).isEmpty());
	}

	@Test
	public void loginCookieIsLongerThan30AndUserInfoSaysNotVipUntilATestSetsIt() throws Exception {
		assertEquals("registered", register("anna"));
		String cookie = login("anna");
		assertTrue(cookie.length() - "uchome_auth=".length() > 30);
		JSONObject info = new JSONObject(body(ConstantUrls.USER_INFO_URL, cookie));
		assertEquals("getinfo_success", info.getString("result"));
		assertEquals(0, info.getJSONObject("data").getInt("vip"));
		server.setVip("anna", System.currentTimeMillis() / 1000 + 3600);
		assertEquals(1, new JSONObject(body(ConstantUrls.USER_INFO_URL, cookie)).getJSONObject("data").getInt("vip"));
	}

	@Test
	public void registerOfATakenNameIsRefused() throws Exception {
		register("boris");
		assertEquals("user_name_already_exists", register("boris"));
	}

	@Test
	public void wrongPasswordGivesNoCookie() throws Exception {
		register("vera");
		try (Response r = call(ConstantUrls.LOGIN_URL, null, "username", "vera", "password", "bad")) {
			assertNotEquals("login_success", new JSONObject(r.body().string()).getString("result"));
			assertEquals(null, r.header("Set-Cookie"));
		}
	}

	@Test
	public void deleteExpiresTheCookieAndRemovesTheAccount() throws Exception {
		register("gleb");
		String cookie = login("gleb");
		try (Response r = call(ConstantUrls.DELETE_ACCOUNT_URL, cookie)) {
			assertTrue(r.header("Set-Cookie").startsWith("uchome_auth=deleted;"));
		}
		assertEquals("to_login", new JSONObject(body(ConstantUrls.USER_INFO_URL, cookie)).getString("result"));
		assertNotEquals("login_success", new JSONObject(body(ConstantUrls.LOGIN_URL, null, "username", "gleb", "password", "pw1")).getString("result"));
	}

	@Test
	public void translateGoesWordByWordKeepingUnknownWords() throws Exception {
		// The app sends q already URL-encoded once.
		JSONObject answer = new JSONObject(body(ConstantUrls.TRANSLATE_URL, null,
				"q", URLEncoder.encode("Я люблю Москву xyz", "UTF-8"), "f", "ru", "t", "zh"));
		assertEquals("我 爱 莫斯科 xyz", answer.getJSONArray("trans_result").getJSONObject(0).getString("dst"));
	}

	@Test
	public void emptyTextToTranslateIsAnError() throws Exception {
		JSONObject answer = new JSONObject(body(ConstantUrls.TRANSLATE_URL, null, "q", "", "f", "zh", "t", "ru"));
		assertTrue(answer.has("error_code"));
		assertFalse(answer.has("trans_result"));
	}

	@Test
	public void speechLengthFollowsTheText() throws Exception {
		byte[] shortWav;
		byte[] longWav;
		try (Response r = call(String.format(ConstantUrls.VOICE_URL, "da"), null)) {
			shortWav = r.body().bytes();
		}
		try (Response r = call(String.format(ConstantUrls.SPEECH_URL, 2, "zdravstvuyte"), null)) {
			longWav = r.body().bytes();
		}
		assertEquals("RIFF", new String(shortWav, 0, 4, "US-ASCII"));
		assertTrue(longWav.length > shortWav.length);
	}

	@Test
	public void updateIsOfferedOnlyToAnOlderVersion() throws Exception {
		JSONObject older = new JSONObject(body(String.format(ConstantUrls.CHECK_UPDATE_URL, "5.1.2", 111, "yyb"), null));
		assertEquals("true", older.getString("hasUpdate"));
		try (Response r = call(older.getString("url"), null)) {
			assertEquals(older.getLong("size"), r.body().bytes().length);
		}
		String latest = older.getString("versionCode");
		assertEquals("false", new JSONObject(body(String.format(ConstantUrls.CHECK_UPDATE_URL, "x", latest, "yyb"), null)).getString("hasUpdate"));
	}

	@Test
	public void weixinPayAnswersUnpaid() throws Exception {
		JSONObject answer = new JSONObject(body(String.format(ConstantUrls.WEIXIN_PAY_URL, "c", 30, "n1"), null));
		assertNotEquals("0", answer.getString("error"));
	}
}
