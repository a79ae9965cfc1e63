/*
 * Wraps the app's account server calls: password login, OAuth login, OAuth binding and unbinding,
 * profile fetch and email/password change. Each network method checks connectivity, can show a
 * progress dialog, and sends through OkGo tagged with this helper. Each reports through a callback
 * with code 0 for success and a non-zero code for a rejection, an unparseable reply or a network
 * error. Login state lives in the QianyiApplication singleton: both login methods clear its user
 * space and the cached UserSpaceItem rows before sending, and fetchUserInfo is the only method
 * here that stores a new user space. Connectivity or input checks that fail make a method return
 * without calling its callback.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.NetUtil;
import cn.com.dranerio.domain.UserInfo;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.LoginActivity;

import com.activeandroid.query.Delete;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for user authentication and account operations.
 */
public class UserAccountHelper {
    /**
     * Used for the connectivity check, the progress dialogs, clearing web cookies and reading the
     * app version name. It must be an Activity whenever a method is called with showProgress true,
     * because the dialog setup casts it to one.
     */
    private Context context;

    /**
     * The instance itself becomes the OkGo tag of every request it sends, so requests from one
     * helper can be cancelled together.
     */
    public UserAccountHelper(Context context) {
        this.context = context;
    }

    /**
     * Callback interface for login result.
     */
    public interface LoginResultCallback {
        /**
         * resultCode is 0 on success, -1 when the server rejects the request, the reply can't be
         * parsed or the request fails, and -2 when the code string is null. response carries the
         * server's msg or result text on success or rejection and a fixed English message
         * otherwise.
         */
        void onResult(int resultCode, String response);
    }

    /**
     * Callback interface for user info fetch result.
     */
    public interface UserInfoCallback {
        /**
         * Used only by fetchUserInfo. It gets 0 with the result string after the user space has
         * been stored, or -1 with the server's result string, "network error" or "bad return
         * value".
         */
        void onResult(int resultCode, String response);
    }

    /**
     * Callback interface for password result.
     */
    public interface PasswordResultCallback {
        /**
         * Used by modifyEmailPassword, whose messages are mostly Chinese. It gets 0 with a fixed
         * success text, or -1 with a network-error text, the server's result string or a
         * server-data-error text.
         */
        void onResult(int resultCode, String response);
    }

    /**
     * Start login activity for result.
     */
    public static void startLoginForResult(Activity activity, int requestCode) {
        // Launches LoginActivity so that its outcome comes back to the given activity's
        // onActivityResult under requestCode.
        Intent loginIntent = new Intent();
        loginIntent.setClass(activity, LoginActivity.class);
        activity.startActivityForResult(loginIntent, requestCode);
        // The slide animations are set after startActivityForResult because the override applies
        // to the transition that was just started.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Get safe string from HashMap.
     */
    private String getMapString(HashMap<String, Object> map, String key) {
        // A missing key, a null value and a value whose text is empty all become "", so callers
        // only need an emptiness check. Any other value is sent as its toString text; an Integer 1
        // under "sex", for example, becomes "1".
        Object value = map.get(key);
        return (value == null || value.toString().isEmpty()) ? "" : value.toString();
    }

    /**
     * Check if current user is logged in.
     */
    public static boolean isLoggedIn() {
        // Logged in here means the application holds a user space. Within this class only a
        // successful fetchUserInfo sets one, while login and loginWithOauth reset it to null
        // before sending.
        return QianyiApplication.getInstance().hasUserSpace();
    }

    /**
     * Login with OAuth credentials (WeChat, etc.)
     * @param callback Optional callback, can be null
     */
    public void loginWithOauth(HashMap<String, Object> oauthInfo, final boolean showProgress, final LoginResultCallback callback) {
        // With no connectivity the method returns silently, without calling the callback, so
        // callers must not wait on the callback in that case.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        // Every field goes through getMapString, so absent entries become empty strings and are
        // still passed to the request as empty values rather than left out.
        String openid = getMapString(oauthInfo, "openid");
        final String unionid = getMapString(oauthInfo, "unionid");
        final String nickname = getMapString(oauthInfo, "nickname");
        final String city = getMapString(oauthInfo, "city");
        final String province = getMapString(oauthInfo, "province");
        final String headimgurl = getMapString(oauthInfo, "headimgurl");
        final String sex = getMapString(oauthInfo, "sex");

        // An OAuth map without an openid falls back to the WeChat openid saved with the stored
        // credentials, so a caller can log in again with an empty map.
        if (openid == null || openid.isEmpty()) {
            UserInfo userInfo = new UserInfo();
            userInfo.loadCredentials();
            openid = userInfo.getWxOpenId();
        }
        final String finalOpenId = openid;
        // Without any openid there is nothing to log in with, so it returns before touching
        // application state and without calling the callback.
        if (finalOpenId == null || finalOpenId.isEmpty()) {
            return;
        }

        // The openid is recorded and the current user space is cleared before the request, so a
        // failed or cancelled login still leaves the user space cleared.
        QianyiApplication.getInstance().setWxOpenId(finalOpenId);
        QianyiApplication.getInstance().setUserSpace(null);  // delete current space

        if (!TextUtils.isEmpty(finalOpenId)) {
            // The dialog is built even when showProgress is false because the callbacks reference
            // it. It is just never shown, so their isShowing checks skip the dismiss.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            // Touching outside can't cancel the dialog, but any other cancel calls cancelTag with
            // this helper instance. That stops every request in flight from this helper, not only
            // this one.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    OkGo.getInstance().cancelTag(UserAccountHelper.this);
                }
            });
            progressDialog.setMessage("正在登录...");
            if (showProgress) {
                // The owner activity is set only when the dialog is shown, so the dismiss guard in
                // the callbacks finds an owner only in that case. The cast throws if the context
                // is not an Activity.
                progressDialog.setOwnerActivity((Activity) context);
                progressDialog.show();
            }

            // Cached UserSpaceItem rows and the web cookies are cleared before the new login, so
            // none of the previous account's stored data or session carries over.
            new Delete().from(UserSpaceItem.class).execute();
            CookieBridge.clearWebCookies(context);

            // The unionid is sent as the token parameter alongside the openid and profile fields.
            // The request is tagged with this helper so the dialog's cancel can reach it, and
            // NO_CACHE makes each call go to the server.
            OkGo.<String>post(ConstantUrls.OAUTH_LOGIN_URL)
                    .tag(this)
                    .cacheKey("Login")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("token", unionid)
                    .params("openid", finalOpenId)
                    .params("gender", sex)
                    .params("headImageUrl", headimgurl)
                    .params("city", city)
                    .params("province", province)
                    .params("nickname", nickname)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> objectResponse) {
                            String jsonStr = objectResponse.body();
                            // The dialog is dismissed only if it was shown and its owner activity
                            // is still present and not finishing.
                            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                                Activity activity = progressDialog.getOwnerActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                // The reply is expected to be JSON with string fields code and
                                // msg. Code "0" gives 0 with msg, and any other code passes msg
                                // through with -1. A body that isn't JSON or lacks either field
                                // throws JSONException and ends as -1 "bad return value".
                                JSONObject jsonRootObject = new JSONObject(jsonStr);
                                String msgStr = jsonRootObject.getString("msg");
                                String codeStr = jsonRootObject.getString("code");
                                if (codeStr != null) {
                                    if (codeStr.compareTo("0") == 0) {
                                        // The openid is stored again only once the server has
                                        // accepted it.
                                        QianyiApplication.getInstance().setWxOpenId(finalOpenId);
                                        if (callback != null) {
                                            callback.onResult(0, msgStr);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(-1, msgStr);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-2, "bad return value");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(-1, "bad return value");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Transport and HTTP failures land here. After the same guarded
                            // dismiss they are reported as -1 "network error".
                            super.onError(response);
                            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                                Activity activity = progressDialog.getOwnerActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            if (callback != null) {
                                callback.onResult(-1, "network error");
                            }
                        }
                    });
        }
    }

    /**
     * Bind OAuth credentials to existing account.
     * @param callback Optional callback, can be null
     */
    public void bindOauth(HashMap<String, Object> oauthInfo, final boolean showProgress, final LoginResultCallback callback) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        String openid = getMapString(oauthInfo, "openid");
        final String unionid = getMapString(oauthInfo, "unionid");
        final String nickname = getMapString(oauthInfo, "nickname");
        final String city = getMapString(oauthInfo, "city");
        final String province = getMapString(oauthInfo, "province");
        final String headimgurl = getMapString(oauthInfo, "headimgurl");
        final String sex = getMapString(oauthInfo, "sex");

        // Unlike loginWithOauth there is no fallback to the stored openid. An empty openid returns
        // without a request or callback.
        if (TextUtils.isEmpty(openid)) {
            return;
        }

        final String finalOpenId = openid;
        // Binding clears neither the user space nor the cookies, so the request goes out with the
        // current session's cookies, which are logged just before sending.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(UserAccountHelper.this);
            }
        });
        progressDialog.setMessage("正在绑定...");
        if (showProgress) {
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
        }

        String url = ConstantUrls.BIND_OAUTH_URL;
        CookieBridge.logCookies("cookies doBindOauth");
        // Sends the same form fields as the OAuth login, but to the bind URL.
        OkGo.<String>post(url)
                .tag(this)
                .cacheKey("Login")
                .cacheMode(CacheMode.NO_CACHE)
                .params("token", unionid)
                .params("openid", finalOpenId)
                .params("gender", sex)
                .params("headImageUrl", headimgurl)
                .params("city", city)
                .params("province", province)
                .params("nickname", nickname)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> objectResponse) {
                        String jsonStr = objectResponse.body();
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        try {
                            JSONObject jsonRootObject = new JSONObject(jsonStr);
                            String msgStr = jsonRootObject.getString("msg");
                            String codeStr = jsonRootObject.getString("code");
                            if (codeStr != null) {
                                if (codeStr.compareTo("0") == 0) {
                                    // On success the openid is stored and Fragment_Profile is
                                    // asked to refresh before the callback runs.
                                    QianyiApplication.getInstance().setWxOpenId(finalOpenId);

                                    Fragment_Profile.getInstance().requestRefresh();

                                    if (callback != null) {
                                        callback.onResult(0, msgStr);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-1, msgStr);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-2, "bad return value");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(-1, "network error");
                        }
                    }
                });
    }

    /**
     * Fetch user information from server.
     * @param callback Optional callback, can be null
     */
    public void fetchUserInfo(final boolean showProgress, final UserInfoCallback callback) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        CookieBridge.logCookies("cookies doGetUserInfo");
        // When CookieBridge.hasAuthCookie() is false there is no session to query, so it returns
        // without a request or a callback.
        if (!CookieBridge.hasAuthCookie()) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(UserAccountHelper.this);
            }
        });

        progressDialog.setMessage("正在获取用户信息...");
        if (showProgress) {
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
        }
        // A plain GET with no parameters. Unlike the login calls, nothing is cleared before it is
        // sent.
        OkGo.<String>get(ConstantUrls.USER_INFO_URL)
                .tag(this)
                .cacheKey("getuserinfo")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(-1, "network error");
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> objectResponse) {
                        String jsonStr = objectResponse.body();
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }

                        try {
                            JSONObject jsonRootObject = new JSONObject(jsonStr);
                            // This endpoint reports status in a result string instead of code and
                            // msg. Only "getinfo_success" counts as success, and any other result
                            // string is passed through with -1.
                            String resultStr = jsonRootObject.getString("result");
                            if (resultStr != null) {
                                if (resultStr.compareTo("getinfo_success") == 0) {
                                    JSONObject data = jsonRootObject.getJSONObject("data");

                                    // Every field is read with a strict getter, so one missing or
                                    // non-numeric field in data throws JSONException, skips
                                    // setUserSpace and ends as -1 "bad return value". For example,
                                    // a reply whose data lacks email fails even though every
                                    // earlier field parsed.
                                    UserSpaceItem userSpace = new UserSpaceItem();
                                    userSpace.userId = data.getInt("uid");
                                    userSpace.groupId = data.getInt("groupid");
                                    userSpace.credit = data.getInt("credit");

                                    userSpace.sex = data.getInt("sex");
                                    userSpace.experience = data.getInt("experience");
                                    userSpace.userName = data.getString("username");
                                    userSpace.realName = data.getString("name");
                                    userSpace.nameStatus = data.getInt("namestatus");
                                    userSpace.videoStatus = data.getInt("videostatus");
                                    userSpace.friendNum = data.getInt("friendnum");
                                    userSpace.viewNum = data.getInt("viewnum");
                                    userSpace.noteNum = data.getInt("notenum");
                                    userSpace.addFriendNum = data.getInt("addfriendnum");
                                    userSpace.doingNum = data.getInt("doingnum");
                                    userSpace.blogNum = data.getInt("blognum");
                                    userSpace.albumNum = data.getInt("albumnum");
                                    userSpace.createdDate = data.getString("dateline");
                                    userSpace.updateTime = data.getString("updatetime");
                                    userSpace.lastPost = data.getString("lastpost");
                                    userSpace.lastLogin = data.getString("lastlogin");
                                    userSpace.avatar = data.getInt("avatar");
                                    userSpace.star = data.getString("star");
                                    userSpace.avatarUrl = data.getString("avatarurl");

                                    userSpace.vip = data.getInt("vip");
                                    // vipexpire is read as a long, while the other numeric fields
                                    // are read as ints.
                                    userSpace.vipExpire = data.getLong("vipexpire");
                                    userSpace.weixinBind = data.getInt("weixin_bind");
                                    userSpace.qqBind = data.getInt("qq_bind");
                                    userSpace.weiboBind = data.getInt("weibo_bind");
                                    userSpace.email = data.getString("email");

                                    // The object is stored in the application only after every
                                    // field has been read, so a partial profile is never stored.
                                    // Fragment_Profile is then asked to refresh.
                                    QianyiApplication.getInstance().setUserSpace(userSpace);
                                    Fragment_Profile.getInstance().requestRefresh();

                                    CookieBridge.logCookies("cookies done doGetUserInfo");

                                    if (callback != null) {
                                        callback.onResult(0, resultStr);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-1, resultStr);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-2, "bad return value");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                        }
                    }
                });
    }

    /**
     * Login with username and password.
     * @param callback Optional callback, can be null
     */
    public void login(String username, String password, final boolean showProgress, final LoginResultCallback callback) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        // An empty username makes it use both the saved username and the saved password, ignoring
        // the password argument. A given username is used with the given password.
        String account = username;
        if (account == null || account.isEmpty()) {
            UserInfo user = new UserInfo();
            user.loadCredentials();
            account = user.getUsername();
            password = user.getPassword();
        }

        // If either value is still missing after the fallback, it returns without a request or
        // callback.
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            return;
        }

        // The credentials are saved and the user space is cleared before the request, so the saved
        // credentials remain even if the login then fails.
        QianyiApplication.getInstance().saveCredentials(account, password);
        QianyiApplication.getInstance().setUserSpace(null);  // delete current space

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(UserAccountHelper.this);
            }
        });

        progressDialog.setMessage("正在登录...");
        if (showProgress) {
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
        }

        // As in loginWithOauth, cached UserSpaceItem rows and web cookies are wiped before the new
        // session starts.
        new Delete().from(UserSpaceItem.class).execute();
        CookieBridge.clearWebCookies(context);

        final String loginAccount = account;
        // Posts the account, the password, fixed loginsubmit and cookietime values and the app's
        // version name. loginAccount is the final copy of the account that the callback needs.
        OkGo.<String>post(ConstantUrls.LOGIN_URL)
                .tag(this)
                .cacheKey("Login")
                .cacheMode(CacheMode.NO_CACHE)
                .params("username", account)
                .params("password", password)
                .params("loginsubmit", "登录")
                .params("cookietime", "315360000")
                .params("ver", AppInformation.getVersionName(context))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> objectResponse) {
                        String jsonStr = objectResponse.body();
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // A null body is reported as -1 "bad return value" before it can reach the
                        // JSONObject constructor.
                        if (jsonStr == null) {
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                            return;
                        }
                        try {
                            JSONObject jsonRootObject = new JSONObject(jsonStr);
                            String resultStr = jsonRootObject.getString("result");
                            if (resultStr != null) {
                                // Success is the result string "login_success". Any other result
                                // string is passed through with -1.
                                if (resultStr.compareTo("login_success") == 0) {
                                    // After a successful login the saved password is replaced with
                                    // an empty string, keeping only the account name. The
                                    // UserSpaceItem cache is cleared again, and no user space is
                                    // set here.
                                    QianyiApplication.getInstance().saveCredentials(loginAccount, "");
                                    new Delete().from(UserSpaceItem.class).execute();

                                    Fragment_Profile.getInstance().requestRefresh();

                                    if (callback != null) {
                                        callback.onResult(0, resultStr);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-1, resultStr);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-2, "bad return value");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(-1, "network error");
                        }
                    }
                });
    }

    /**
     * Unbind WeChat account.
     * @param callback Optional callback, can be null
     */
    public void unbindWeixin(final boolean showProgress, final LoginResultCallback callback) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        // Like fetchUserInfo, it returns silently without an auth cookie.
        if (!CookieBridge.hasAuthCookie()) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(UserAccountHelper.this);
            }
        });

        progressDialog.setMessage("正在解除绑定...");
        if (showProgress) {
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
        }

        // The UserSpaceItem rows and web cookies are cleared before the unbind request is sent,
        // whatever the outcome turns out to be.
        new Delete().from(UserSpaceItem.class).execute();
        CookieBridge.clearWebCookies(context);

        // The request carries no form fields and names no account.
        OkGo.<String>post(ConstantUrls.UNBIND_WEIXIN_URL)
                .tag(this)
                .cacheKey("unbinkweixin")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(-1, "network error");
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> objectResponse) {
                        String jsonStr = objectResponse.body();
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // Parsed like the OAuth calls: code "0" gives 0 with msg, and any other
                        // code gives -1 with msg.
                        try {
                            JSONObject jsonRootObject = new JSONObject(jsonStr);
                            String msgStr = jsonRootObject.getString("msg");
                            String codeStr = jsonRootObject.getString("code");
                            if (codeStr != null) {
                                if (codeStr.compareTo("0") == 0) {
                                    if (callback != null) {
                                        callback.onResult(0, msgStr);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-1, msgStr);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-2, "bad return value");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                        }
                    }
                });
    }

    /**
     * Modify email and password.
     * @param callback Optional callback, can be null
     */
    public void modifyEmailPassword(String email, String password, final boolean showProgress, final PasswordResultCallback callback) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        // Both email and password must be non-empty; otherwise it returns without a request or
        // callback.
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(UserAccountHelper.this);
            }
        });

        // The dialog reuses the login progress text.
        progressDialog.setMessage("正在登录...");
        if (showProgress) {
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.show();
        }

        // Posts the new password and email with a fixed pwdsubmit value and the app version name.
        OkGo.<String>post(ConstantUrls.MODIFY_EMAIL_PASSWORD_URL)
                .tag(this)
                .cacheKey("modifyemailpwd")
                .cacheMode(CacheMode.NO_CACHE)
                .params("password", password)
                .params("email", email)
                .params("pwdsubmit", "修改资料")
                .params("ver", AppInformation.getVersionName(context))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(-1, "网络错误，修改失败");
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> objectResponse) {
                        String jsonStr = objectResponse.body();
                        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                            Activity activity = progressDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // A null body is reported in English as -1 "bad return value", while the
                        // other failure paths here use Chinese texts.
                        if (jsonStr == null) {
                            if (callback != null) {
                                callback.onResult(-1, "bad return value");
                            }
                            return;
                        }
                        try {
                            JSONObject jsonRootObject = new JSONObject(jsonStr);
                            String resultStr = jsonRootObject.getString("result");
                            if (resultStr != null) {
                                // This endpoint signals success with the same "login_success"
                                // result string as login. The callback then gets 0 with a fixed
                                // success text instead of the server's string.
                                if (resultStr.compareTo("login_success") == 0) {
                                    if (callback != null) {
                                        callback.onResult(0, "修改成功");
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(-1, resultStr);
                                    }
                                }
                            } else {
                                // A null result string is reported as -2 with the Chinese
                                // server-data-error text, the same text that parse failures get
                                // with -1.
                                if (callback != null) {
                                    callback.onResult(-2, "服务器数据错误");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(-1, "服务器数据错误");
                            }
                        }
                    }
                });
    }
}
