/*
 * Models the current account. It turns the server's tag-delimited result text into login and
 * registration outcomes and user profile fields. It also keeps credentials as name/value rows in a
 * local SQLite table. loadCredentials and saveCredentials move username, password and the two open
 * ids between the fields and that table. The parse methods record a readable error message in
 * static fields that callers read afterwards.
 */
package cn.com.dranerio.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.dranerio.QianyiApplication;

public class UserInfo {

	private String username;
	private String password;
	private int credit;
	private int visited;
	private int experience;
	private String avatarUrl;
	private String spaceUrl;
	private String starUrl;
	private String nickname;
	private int notify;
	private String wxOpenId;
	private String qqOpenId;

	/**
	 * Becomes true only when parseUserInfo finds every expected tag.
	 */
	private boolean loggedIn = false;
	/**
	 * These messages are static, so every instance shares them, and the latest parse call
	 * overwrites them.
	 */
	private static String loginError = "";
	private static String registerError = "";

	public UserInfo() {

	}

	public static String getLoginError() {
		return loginError;
	}
	
	public static CharSequence getRegisterError() {
		return registerError;
	}

	/**
	 * Returns the text between the first beginTag and the next endTag, or null if either tag is
	 * missing. For example, "<a>x</a>" with "<a>" and "</a>" gives beginIndex 0 and endIndex 4, so
	 * the result is substring(3, 4), which is "x".
	 */
	private static String extractTag(String codes, String beginTag, String endTag) {
		int beginIndex = codes.indexOf(beginTag);
		if (beginIndex == -1)
			return null;
		int endIndex = codes.indexOf(endTag, beginIndex + 1);
		if (endIndex == -1)
			return null;
		return codes.substring(beginIndex + beginTag.length(), endIndex);
	}

	public static boolean parseLoginResult(String result) {
		result = extractTag(result, "<result>", "</result>");
		// A missing result tag is treated as empty, so it falls through to the unknown-error
		// branch.
		if (result == null)
			result = "";
		// Result codes are compared case-insensitively. Success clears the stored message.
		if (result.equalsIgnoreCase("do_success")
				|| result.equalsIgnoreCase("login_success")) {
			loginError = "";
			return true;
		} else if (result.equalsIgnoreCase("users_were_not_empty_please_re_login")) {
			loginError = "用户名不能为空";
			return false;
		} else if (result.equalsIgnoreCase("login_failure_please_re_login")) {
			loginError = "用户名或者密码错误";
			return false;
		} else {
			loginError = "未知错误";
			return false;
		}
	}

	public static boolean parseRegisterResult(String result) {
		result = extractTag(result, "<result>", "</result>");
		if (result == null)
			result = "";
		if (result.equalsIgnoreCase("do_success")
				|| result.equalsIgnoreCase("login_success")) {
			registerError = "";
			return true;
		} else if (result.equalsIgnoreCase("not_open_registration")) {
			registerError = "未开放注册功能";
			return false;
		} else if (result.equalsIgnoreCase("not_open_registration_invite")) {
			registerError = "未开通邀请注册";
			return false;
		} else if (result.equalsIgnoreCase("registered")) {
			registerError = "已注册";
			return true;
		} else if (result.equalsIgnoreCase("incorrect_code")) {
			registerError = "验证码不正确";
			return false;
		} else if (result.equalsIgnoreCase("system_error")) {
			registerError = "系统错误";
			return false;
		} else if (result.equalsIgnoreCase("password_inconsistency")
				|| result.equalsIgnoreCase("profile_passwd_illegal")) {
			registerError = "密码无效";
			return false;
		} else if (result.equalsIgnoreCase("email_format_is_wrong")) {
			registerError = "邮箱格式错误";
			return false;
		} else if (result.equalsIgnoreCase("email_has_been_registered")) {
			registerError = "该邮箱已被注册";
			return false;
		} else if (result.equalsIgnoreCase("regip_has_been_registered")) {
			registerError = "IP已被注册";
			return false;
		} else if (result.equalsIgnoreCase("user_name_is_not_legitimate")) {
			registerError = "用户名无效";
			return false;
		} else if (result.equalsIgnoreCase("include_not_registered_words")) {
			registerError = "用户名包含限制字符";
			return false;
		} else if (result.equalsIgnoreCase("iuser_name_already_exists")) {
			registerError = "该用户名已使用";
			return false;
		} else if (result.equalsIgnoreCase("register_error")) {
			registerError = "注册错误";
			return false;
		} else {
			registerError = "未知错误";
			return false;
		}
	}

	public void saveVar(String name, String value) {
		// Works as an upsert. A row counts as present when queryVar returns non-null; then it is
		// updated in place, otherwise a new row is inserted.
		if (queryVar(name) != null) {
			SQLiteDatabase db = QianyiApplication.getDbHelper()
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("part0", name);
			cv.put("part1", value);
			String[] whereArgs = { name };
			db.update("tvars", cv, "part0=?", whereArgs);
		} else {
			SQLiteDatabase db = QianyiApplication.getDbHelper()
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("part0", name);
			cv.put("part1", value);
			db.insert("tvars", null, cv);
		}

	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	/**
	 * Fields are assigned in order, and the method returns false at the first missing tag. Fields
	 * set before that point keep their new values and loggedIn stays unchanged. A non-numeric
	 * count makes Integer.parseInt throw NumberFormatException.
	 */
	public boolean parseUserInfo(String result) {
		spaceUrl = extractTag(result, "<spaceurl>", "</spaceurl>");
		if (spaceUrl == null)
			return false;

		// The avatar URL is the text between the image tag's opening quote and the following
		// onerror attribute. The star URL below is cut out the same way, ending at align.
		avatarUrl = extractTag(result, "<a><img src=\"", "\" onerror");
		if (avatarUrl == null)
			return false;

		String visitString = extractTag(result, "<visited>", "</visited>");
		if (visitString == null)
			return false;
		visited = Integer.parseInt(visitString);

		String creditString = extractTag(result, "<credit>", "</credit>");
		if (creditString == null)
			return false;
		credit = Integer.parseInt(creditString);

		String experienceString = extractTag(result, "<experience>",
				"</experience>");
		if (experienceString == null)
			return false;
		experience = Integer.parseInt(experienceString);

		nickname = extractTag(result, "<nickname>", "</nickname>");
		if (nickname == null)
			return false;

		starUrl = extractTag(result, "<star><img src=\"", "\" align");
		if (starUrl == null)
			return false;

		String notifyString = extractTag(result, "<notify>", "</notify>");
		if (notifyString == null)
			return false;
		notify = Integer.parseInt(notifyString);

		loggedIn = true;
		return true;
	}

	public int getCredit() {
		return credit;
	}

	public int getExperience() {
		return experience;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getSpaceUrl() {
		return spaceUrl;
	}

	public String getStarUrl() {
		return starUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public int getNotify() {
		return notify;
	}

	public String getPassword() {
		return password;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Returns the text after the first '?'. For example, "space.php?uid=5" gives "uid=5", and a
	 * URL without '?' gives "". spaceUrl must already be set by a successful parseUserInfo.
	 */
	public String getSpaceUrlQuery() {
		int idx = spaceUrl.indexOf("?");
		if (idx != -1)
			return spaceUrl.substring(idx + 1);
		else
			return "";
	}

	public String queryVar(String name) {
		SQLiteDatabase db = QianyiApplication.getDbHelper()
				.getReadableDatabase();
		Cursor cursor = db.query("tvars", new String[] { "part0", "part1" },
				"part0=?", new String[] { name }, null, null, null);
		try {
			// Returns the first matching row's value right away. When several rows share a name,
			// only the first one the query yields is used.
			while (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("part1"));
			}
		} finally {
			// The cursor is closed in every case, including the early return from inside the loop.
			cursor.close();
		}
		return null;
	}

	public int getVisited() {
		return visited;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/*
	 * 从本地加载用户帐号信息
	 */
	public boolean loadCredentials() {
		username = queryVar("username");
		password = queryVar("password");
		wxOpenId = queryVar("wxopenid");
		qqOpenId = queryVar("qqopenid");

		// An account counts as usable with a non-empty username and password pair, or a non-empty
		// WeChat open id, or a non-empty QQ open id, checked in that order.
		if (username != null && !username.isEmpty() && password != null && !password.isEmpty())
			return true;
		if (wxOpenId != null && !wxOpenId.isEmpty())
			return true;
		if (qqOpenId != null && !qqOpenId.isEmpty())
			return true;

		return false;
	}

	public void saveCredentials() {
		// Null fields are saved as empty strings. This makes all four rows exist after a save, and
		// loadCredentials treats the empty values as absent.
		saveVar("username", username != null ? username : "");
		saveVar("password", password != null ? password : "");
		saveVar("wxopenid", wxOpenId != null ? wxOpenId : "");
		saveVar("qqopenid", qqOpenId != null ? qqOpenId : "");
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
