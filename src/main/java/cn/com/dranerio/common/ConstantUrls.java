/*
 * Collects every address the app calls as static strings. Server addresses are appended to one
 * root, which is taken from a system property once, when the class loads. The web translation
 * pages and the legal pages are fixed strings and ignore that root. Entries containing %s or %d
 * are String.format patterns, and callers fill the placeholders in order with matching types.
 * MINI_EXP_URL also holds a literal [KEY] marker, which String.format leaves untouched for the
 * caller to replace.
 */
package cn.com.dranerio.common;

/**
 * Addresses the app calls. Every address of the app's own server is built on one server root,
 * read from the system property "qianyi.server" (default: the stand-in server of stubs/server on
 * this machine, http://127.0.0.1:18765). The web translate pages and the legal pages stay public.
 */
public class ConstantUrls {
	/**
	 * Must stay declared above the address constants: static fields initialise in source order, so
	 * any constant placed before it would concatenate "null".
	 */
	public static final String BASE_URL = serverRoot();

	private static String serverRoot() {
		// The property is read only here, so setting it after the class has loaded changes
		// nothing.
		String root = System.getProperty("qianyi.server", "http://127.0.0.1:18765");
		// BASE_URL carries no trailing slash: callers append "/" + path
		while (root.endsWith("/")) {
			// Strips every trailing slash, not just one; a root ending in "//" loses both, so
			// "/account/login" joins with exactly one slash.
			root = root.substring(0, root.length() - 1);
		}
		return root;
	}

	// 账号
	public static final String REGISTER_URL = BASE_URL + "/account/register";
	public static final String LOGIN_URL = BASE_URL + "/account/login";
	public static final String USER_INFO_URL = BASE_URL + "/account/info";
	public static final String MODIFY_EMAIL_PASSWORD_URL = BASE_URL + "/account/modify";
	public static final String LOGOUT_URL = BASE_URL + "/account/logout";
	public static final String DELETE_ACCOUNT_URL = BASE_URL + "/account/delete";
	public static final String LOST_PASSWORD_URL = BASE_URL + "/account/lostpassword";
	public static final String OAUTH_LOGIN_URL = BASE_URL + "/account/oauth_login";
	public static final String BIND_OAUTH_URL = BASE_URL + "/account/bind_oauth";
	public static final String UNBIND_WEIXIN_URL = BASE_URL + "/account/unbind_weixin";

	// 会员, 支付, 广告: VIP_CENTER_URL_FORMAT (app info, uid, user name), WEIXIN_PAY_URL (client id, amount, order number),
	// AD_CENTER_URL (99999, version, uid, user name)
	public static final String VIP_COOKIE_URL = BASE_URL + "/vip/";
	public static final String VIP_CENTER_URL_FORMAT = BASE_URL + "/vip/center?app=%s&uid=%s&username=%s";
	/**
	 * %d needs an integer amount; passing a String or a double makes String.format throw.
	 */
	public static final String WEIXIN_PAY_URL = BASE_URL + "/pay/weixin?client=%s&amount=%d&order=%s";
	public static final String AD_CENTER_URL = BASE_URL + "/ad/center?id=%d&version=%s&uid=%s&username=%s";

	// 配置, 文章, 评论, 反馈, 更新: DEFAULT_CONFIG_URL (channel, uid, user name), SLIDE_URL (version, uid, user name), CHECK_UPDATE_URL (version name, version code, market)
	public static final String DEFAULT_CONFIG_URL = BASE_URL + "/config?channel=%s&uid=%s&username=%s";
	public static final String SLIDE_URL = BASE_URL + "/slide?version=%s&uid=%s&username=%s";
	public static final String WEIXIN_MP_LIST_URL = BASE_URL + "/mp/list";
	public static final String COMMENT_URL = BASE_URL + "/comment";
	public static final String FEEDBACK_URL = BASE_URL + "/feedback";
	public static final String CHECK_UPDATE_URL = BASE_URL + "/update/check?version=%s&code=%s&market=%s";

	// 查词, 翻译, 音译: MINI_EXP_URL (app info, 1 for ru->zh else 0; [KEY] is the word), DICT_QUERY_URL (url-encoded word), YINYI_URL + name
	public static final String MINI_EXP_URL = BASE_URL + "/dict/mini?q=[KEY]&app=%s&dir=%d";
	/**
	 * The pattern inserts the word exactly as given, so the caller encodes it before formatting.
	 */
	public static final String DICT_QUERY_URL = BASE_URL + "/dict/query?q=%s";
	public static final String TRANSLATE_URL = BASE_URL + "/translate";
	/**
	 * Ends with "name=", so the caller appends the name directly, with no format step.
	 */
	public static final String YINYI_URL = BASE_URL + "/yinyi?name=";

	// 朗读: SPEAK_URL/FREE_SPEAK_URL/SPEECH_URL (1 Chinese or 2 Russian, url-encoded text), VOICE_URL (url-encoded text)
	public static final String SPEAK_URL = BASE_URL + "/speech/speak?lang=%d&text=%s";
	/**
	 * The three speech patterns take the same two arguments in the same order, so a call site can
	 * switch between them without other changes.
	 */
	public static final String FREE_SPEAK_URL = BASE_URL + "/speech/freespeak?lang=%d&text=%s";
	public static final String SPEECH_URL = BASE_URL + "/speech/speech?lang=%d&text=%s";
	public static final String VOICE_URL = BASE_URL + "/speech/voice?text=%s";

	// 网页翻译
	public static final String BAIDU_TRANSLATE_URL = "https://fanyi.baidu.com/";
	public static final String SOGOU_TRANSLATE_URL = "https://fanyi.sogou.com/";
	public static final String BING_TRANSLATE_URL = "https://www.bing.com/translator";
	public static final String GOOGLE_TRANSLATE_URL = "https://translate.google.com/";

	// 隐私政策, 服务条款
	public static final String PRIVACY_POLICY_URL = "https://docs.example/dict/law/dict_privacy.html";
	public static final String SERVICE_TERMS_URL = "https://docs.example/dict/law/dict_service.html";
	public static final String CHILDREN_PRIVACY_URL = "https://docs.example/dict/law/dict_children.html";
	public static final String THIRD_PARTY_SDK_URL = "https://docs.example/dict/law/dict_sdk.html";
}
