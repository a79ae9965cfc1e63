/*
 * Serves as the process-wide Android Application: onCreate wires up the config SQLite helper,
 * ActiveAndroid, OkGo with persistent cookies and Fresco, then restores the saved user space and
 * requests server defaults. Static helpers parse blog and WeChat public-account JSON, cache the
 * results as ActiveAndroid models, and read or write name/value rows in bvars_data. Settings are
 * kept through Config; four boolean flags are cached in int fields that start at -1 and are filled
 * on first read. The static helpers reach the instance through getInstance, so they need onCreate
 * to have run first.
 */
package cn.com.dranerio;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.store.ConfigDbHelper;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.domain.UserInfo;
import cn.com.dranerio.model.BlogItem;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.model.WeixinMP;
import cn.com.dranerio.model.WeixinMPItem;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.WordBookManager;
import cn.com.dranerio.utils.UserAccountHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.util.Util;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianyiApplication extends Application {
	/**
	 * Set in onCreate; null before that, so the static parsers must not run earlier.
	 */
	private static QianyiApplication instance;
	/**
	 * Null until initDbHelper runs, so getBvar and saveBvar fail before onCreate.
	 */
	private static ConfigDbHelper dbHelper = null;
	private static Context appContext;
	private static UserInfo userInfo;

	protected String userAgent;
	protected UserSpaceItem userSpace = null;

	/**
	 * Tri-state caches: -1 means not yet read from Config, otherwise 0 or 1 mirrors the stored
	 * setting.
	 */
	private int autoQueryNet = -1;
	private int autoSaveToWordBook = -1;
	private int russianWordClickable = -1;
	private int accentColor = -1;

	/**
	 * Returns an empty list when the JSON is malformed or lacks update_time, because the
	 * JSONException is caught here.
	 */
	public static List<WeixinMPItem> parseWeixinMp(String jsonText) {
		List<WeixinMPItem> rv = new ArrayList<WeixinMPItem>();
		try {
			JSONObject jo = new JSONObject(jsonText);

			// Any itp value is stored even if parsing fails later on.
			String itp = jo.optString("itp", null);
			if (itp != null) {
				QianyiApplication.getInstance().setItp(itp);
			}

			WeixinMP weixin = new WeixinMP();
			weixin.updateTime = jo.getLong("update_time");
			weixin.data = jsonText;

			// Removes an earlier snapshot with the same update_time so refetching the same data
			// leaves one row.
			new Delete().from(WeixinMP.class)
					.where("update_time = ?", weixin.updateTime).execute();

			weixin.save();

			rv = weixin.parseItems();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rv;
	}

	public static String formatDate(long date, String format) {
		// A null or empty format falls back to the default pattern; date is in milliseconds since
		// the epoch.
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}

		return new SimpleDateFormat(format).format(new Date(date));
	}

	private void loadUserSpace() {
		UserSpaceItem item = new Select().from(UserSpaceItem.class)
				.executeSingle();

		// An existing userSpace is kept when no row is stored.
		if (item != null) {
			userSpace = item;
		}

		if (CookieBridge.hasAuthCookie()) {
			UserAccountHelper uah = new UserAccountHelper(
					getApplicationContext());
			// Refreshes user info only when an auth cookie exists; the callback ignores the
			// result.
			uah.fetchUserInfo(false, new UserAccountHelper.UserInfoCallback() {
				@Override
				public void onResult(int status, String msg) {
				}
			});
		}
	}

	/**
	 * Returns part1 of the first bvars_data row whose part0 equals name, or null when none
	 * matches; a stored null value reads the same as a missing name.
	 */
	public static String getBvar(String name) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("bvars_data", new String[] { "part0", "part1" },
				"part0=?", new String[] { name }, null, null, null);

		try {
			while (cursor.moveToNext()) {
				int index = cursor.getColumnIndex("part1");
				if (index >= 0) {
					return cursor.getString(index);
				}

			}
		} finally {
			// Closed in finally so the early return inside the loop never leaks the cursor.
			cursor.close();
		}
		
		return null;
	}

	public static List<BlogItem> getSuggestedBlogs() {
		// Up to five cached blogs, lowest appsuggest value first.
		return new Select().from(BlogItem.class)
				.orderBy("appsuggest ASC").limit(5).execute();
	}

	public static ConfigDbHelper getDbHelper() {
		return dbHelper;
	}

	private void fetchDefaultConfig(){
		// Empty strings stand in for name and account when no user space is loaded, so the URL is
		// still built.
		String userName = "";
		String userAccount = "";
		UserSpaceItem usi = QianyiApplication.getInstance().getUserSpace();
		if(usi != null){
            //用户数据
			userName = usi.userName;
			userAccount = String.valueOf(usi.userId);
		}

        String channel = AppInformation.getChannel(this);
		// Fills DEFAULT_CONFIG_URL with channel, account and name in that order; getUserSpace only
		// has data here because onCreate calls loadUserSpace first.
		String fetchConfigUrl = String.format(ConstantUrls.DEFAULT_CONFIG_URL, channel, userAccount, userName);
		GetRequest request = OkGo.get(fetchConfigUrl);
		request.tag(this)
				.cacheKey("getdefaultconfig")
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new StringCallback() {

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}

					@Override
					public void onSuccess(Response<String> response) {
						String rv = response.body();
						try {
							JSONObject json = new JSONObject(rv);

                            //是否强制网络翻译
							boolean forceWebTrans = true;
							// A missing webtrans key makes getInt throw, which is caught below and
							// leaves the setting unchanged.
							if(json.getInt("webtrans") == 0){
								forceWebTrans = false;
							}
							
							if( forceWebTrans ) {
							    Config.setInt("webtrans", 1);
							} else {
								// With a server value of 0, a locally stored 1 is left as it is.
								if( Config.getInt("webtrans", 0) == 0 ) {
									Config.setInt("webtrans", 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	public static QianyiApplication getInstance() {
		return instance;
	}

	public static List<WeixinMPItem> getRecentWeixinItems() {
		// Takes the 30 newest snapshots and concatenates their items newest first; items repeated
		// across snapshots are not merged.
		List<WeixinMP> mps = new Select().from(WeixinMP.class)
				.orderBy("update_time DESC").limit(30).execute();
		List<WeixinMPItem> rv = new ArrayList<WeixinMPItem>();

		for (int i = 0; i < mps.size(); ++i) {
			WeixinMP mp = mps.get(i);
			List<WeixinMPItem> items = mp.parseItems();
			rv.addAll(items);
		}

		return rv;
	}

	public static void initDbHelper(Context context) {
		dbHelper = new ConfigDbHelper(context);
	}

	public static void saveBvar(String name, String value) {
		// Chooses update or insert by probing with getBvar, so each name keeps one row.
		if (getBvar(name) != null) {
			// 更新
			ContentValues cv = new ContentValues();
			cv.put("part0", name);
			cv.put("part1", value);
			getDbHelper().getWritableDatabase().update("bvars_data", cv,
					"part0=?", new String[] { name });
		} else {
			// 插入
			ContentValues cv = new ContentValues();
			cv.put("part0", name);
			cv.put("part1", value);
			getDbHelper().getWritableDatabase().insert("bvars_data", null, cv);
		}
	}

	public static List<BlogItem> parseBlogs(String jsonText) {
		List<BlogItem> items = new ArrayList<BlogItem>();

		try {
			JSONObject jo = new JSONObject(jsonText);
			String itp = jo.optString("itp", null);
			if (itp != null) {
				QianyiApplication.getInstance().setItp(itp);
			}

			// Every field below is required; the first missing one throws, ending the loop, but
			// blogs parsed before it are still saved and returned.
			JSONArray ja = jo.getJSONArray("blog");
			for (int i = 0; i < ja.length(); ++i) {
				BlogItem bi = new BlogItem();

				JSONObject obj = ja.getJSONObject(i);
				bi.subject = obj.getString("subject");
				bi.userName = obj.getString("username");
				bi.viewNum = obj.getInt("viewnum");
				bi.replyNum = obj.getInt("replynum");
				bi.blogId = obj.getInt("blogid");
				bi.dateline = obj.getString("dateline");
				bi.userId = obj.getInt("uid");
				bi.hot = obj.getInt("hot");
				bi.suggestTime = obj.getString("suggesttime");
				bi.classId = obj.getInt("classid");
				bi.className = obj.getString("classname");
				bi.url = obj.getString("url");
				bi.click1 = obj.getInt("click_1");
				bi.click2 = obj.getInt("click_2");
				bi.click3 = obj.getInt("click_3");
				bi.click4 = obj.getInt("click_4");
				bi.click5 = obj.getInt("click_5");

				String pic = obj.getString("pic");
				// A relative pic path gets BASE_URL prefixed; any pic containing "http:" or
				// "https:" is used as is.
				bi.picture = ConstantUrls.BASE_URL + pic;
				if (pic.indexOf("http:") != -1 || pic.indexOf("https:") != -1) {
					bi.picture = pic;
				}

				// An all-digit suggestTime is read as Unix seconds, e.g. "90" becomes 90000 ms;
				// anything else, including an empty string, gives an empty extraText.
				if (bi.suggestTime.matches("[0-9]+")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yy/MM/dd HH:mm:ss");
					long seconds = Long.parseLong(bi.suggestTime);
					bi.extraText = sdf.format(new Date(seconds * 1000));
				} else {
					bi.extraText = "";
				}

				items.add(bi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// All deletes and saves share one transaction; if any step throws, endTransaction runs
		// without setTransactionSuccessful and the batch is rolled back.
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < items.size(); ++i) {
				BlogItem it = items.get(i);
				// Deleting by blogid before saving keeps one cached row per blog.
				new Delete().from(BlogItem.class)
						.where("blogid = ?", it.blogId).execute();
				it.save();
			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

		return items;
	}

	public boolean saveCredentials(String userName, String password) {
		Config.setString("username", userName);
		Config.setString("password", password);
		return true;
	}

	/**
	 * Updates the cache and Config together so isAccentColor needs no reread.
	 */
	public void setAccentColor(boolean enable) {
		if (enable) {
			accentColor = 1;
		} else {
			accentColor = 0;
		}

		Config.setInt("accentcolor", accentColor);
	}

	public void setItp(String value) {
		Config.setString("itp", value);
	}

	public void setAutoQueryNet(boolean enable) {
		if (enable) {
			autoQueryNet = 1;
		} else {
			autoQueryNet = 0;
		}

		Config.setInt("autoquerynet", autoQueryNet);
	}

	public void setAutoSaveToWordBook(boolean enable) {
		if (enable) {
			autoSaveToWordBook = 1;
		} else {
			autoSaveToWordBook = 0;
		}

		Config.setInt("autosavetowordbook", autoSaveToWordBook);
	}

	public void setWordBookSortMode(int value) {
		Config.setInt("wordbookitemsortmode", value);
	}

	public void setDictEnabled(String name, boolean enable) {
		// The escaped backslash gives keys like dicts\abc for name "abc".
		String key = "dicts\\" + name;
		if (enable) {
			Config.setString(key, "true");
		} else {
			Config.setString(key, "false");
		}
	}

	/**
	 * Joins with "|", e.g. ["a","b"] becomes "a|b"; leading empty entries vanish because no
	 * separator is added while the result is still empty.
	 */
	public void setHistory(List<String> values) {
		String rv = "";

		for (String item : values) {
			if (rv.length() > 0) {
				rv += "|";
			}

			rv += item;
		}

		Config.setString("History", rv);
	}

	public void setRussianWordClickable(boolean enable) {
		if (enable) {
			russianWordClickable = 1;
		} else {
			russianWordClickable = 0;
		}

		Config.setInt("russianwordclickable", russianWordClickable);
	}

	public void setLanguage(String lang) {
		Config.setString("language", lang);
	}

	/**
	 * Deletes the previously stored row before saving the new one, so at most this one item is
	 * kept by this path; passing null only clears it.
	 */
	public void setUserSpace(UserSpaceItem item) {
		if (userSpace != null) {
			userSpace.delete();
		}

		userSpace = item;
		if (item != null) {
			item.save();
		}

		UserSpaceItem usi = new Select().from(UserSpaceItem.class)
				.executeSingle();
		if (usi != null) {
			String star = item.star;
		}
	}

	public String getItp() {
		// Defaults to "n" when nothing has been stored.
		return Config.getString("itp", "n");
	}

	public int getWordBookSortMode() {
		return Config.getInt("wordbookitemsortmode", 0);
	}

	public boolean isDictEnabled(String name) {
		String key = "dicts\\" + name;
		// A name never set counts as enabled; the comparison ignores case.
		return Config.getString(key, "true")
				.compareToIgnoreCase("true") == 0;
	}

	public List<String> getHistory() {
		String rv = Config.getString("History", "");
		List<String> result = new ArrayList<String>();

		// An empty string is checked first because splitting it would give one empty entry.
		if (rv.isEmpty()) {
			return result;
		}

		// Entries that themselves contained "|" come back split into several.
		String[] items = rv.split("\\|");
		for (int i = 0; i < items.length; ++i) {
			result.add(items[i]);
		}

		return result;
	}

	public String getChannel() {
		String channel = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Reads APP_CHANNEL from manifest meta-data; stays empty if the package lookup fails.
			channel = appInfo.metaData.getString("APP_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public String getPassword() {
		return Config.getString("password", "");
	}

	public String getLanguage() {
		return Config.getString("language", "ru_chs_auto");
	}

	public String getUsername() {
		return Config.getString("username", "");
	}

	public UserSpaceItem getUserSpace() {
		return userSpace;
	}

	public static void resetValues(ContentValues values) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so it is in place before any sorting in this process.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		appContext = getApplicationContext();
		ToastUtils.init(this);

        //DB
		QianyiApplication.initDbHelper(appContext);
		instance = this;

		// Built once and kept for later media requests.
		userAgent = Util.getUserAgent(this, "ExoPlayer");

		Configuration.Builder b = new Configuration.Builder(this);
        b.setDatabaseName("igimuqianyi.db");
        // ActiveAndroid must be ready before loadUserSpace and the JSON parsers use Select, Delete
        // or save.
        ActiveAndroid.initialize(b.create());

		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		builder.readTimeout(8000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(8000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(8000, TimeUnit.MILLISECONDS);
		// Cookies go to an SPCookieStore so they persist across launches.
		builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

		// OkGo must be configured before fetchDefaultConfig issues its request; failed calls are
		// retried three times.
		OkGo.getInstance().init(this)
				.setOkHttpClient(builder.build())
				.setCacheMode(CacheMode.NO_CACHE)
				.setCacheTime(-1)
				.setRetryCount(3);
		// Must precede fetchDefaultConfig, which reads the loaded user space.
		loadUserSpace();
		fetchDefaultConfig();

        //词书
		WordBookManager.getInstance().getAllBooks();

		Fresco.initialize(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	public boolean isAccentColor() {
		// First read pulls from Config with default 1, so the flag is on until the user disables
		// it.
		if (accentColor == -1) {
			accentColor = Config.getInt("accentcolor", 1);
		}

		if (accentColor == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAutoQueryNet() {
		// Same lazy load as isAccentColor, defaulting to enabled.
		if (autoQueryNet == -1) {
			autoQueryNet = Config.getInt("autoquerynet", 1);
		}

		if (autoQueryNet == 1) {
			return true;
		}

		return false;
	}

	public boolean isAutoSaveToWordBook() {
		if (autoSaveToWordBook == -1) {
			autoSaveToWordBook = Config.getInt("autosavetowordbook", 1);
		}

		if (autoSaveToWordBook == 1) {
			return true;
		}

		return false;
	}

	public boolean hasUserSpace() {
		UserSpaceItem item = getUserSpace();
		// A stored item whose userId is zero or negative does not count as a user space.
		if (item == null || item.userId <= 0) {
			return false;
		}

		return true;
	}

	public boolean isRussianWordClickable() {
		// Same lazy load as the other flags, defaulting to enabled.
		if (russianWordClickable == -1) {
			russianWordClickable = Config.getInt("russianwordclickable", 1);
		}

		if (russianWordClickable == 1) {
			return true;
		}

		return false;
	}

	public void setWxOpenId(String openId) {
		Config.setString("wxopenid", openId);
	}
}
