/*
 * Login entry screen offering Wechat authorization or account login, and both paths require the
 * agreement checkbox to be checked first. Account login starts AccountLoginActivity with request
 * code 100, and a RESULT_OK coming back from it is passed on to this screen's caller. The Wechat
 * path calls ShareSDK authorize and showUser. The user-info callback tags the result map with
 * from=weixin and posts it to loginHandler. loginHandler logs in through
 * UserAccountHelper.loginWithOauth, then fetchUserInfo, and finishes with RESULT_OK only when both
 * report code 0. The policy and terms links open WeixinBlogActivity with a title and URL.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.utils.UserAccountHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.mob.MobSDK;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private RippleView weixinButton;
    private RippleView accountButton;
    /**
     * Gates both login paths; neither proceeds while it is unchecked.
     */
    private CheckBox agreeCheckBox;
    private TextView policyText;
    private TextView serviceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setupBackButton();

        weixinButton = this.findViewById(R.id.btn_weixinlogin);
        weixinButton.setOnClickListener(this);

        accountButton = this.findViewById(R.id.btn_accountlogin);
        accountButton.setOnClickListener(this);

        policyText = this.findViewById(R.id.policy);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                cv.put("Title", "隐私策略");
                cv.put("URL", ConstantUrls.PRIVACY_POLICY_URL);

                // WeixinBlogActivity receives the page title and address as the "Title" and "URL"
                // values.
                Utils.launchActivity(LoginActivity.this, WeixinBlogActivity.class, cv);
            }
        });
        serviceText = this.findViewById(R.id.service);
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                cv.put("Title", "服务条款");
                cv.put("URL", ConstantUrls.SERVICE_TERMS_URL);

                Utils.launchActivity(LoginActivity.this, WeixinBlogActivity.class, cv);
            }
        });
        agreeCheckBox = this.findViewById(R.id.agree);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_weixinlogin) {
            weixinLogin(v);
        }
        else if (v.getId() == R.id.btn_accountlogin) {
            accountLogin(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the OkGo requests tagged with this activity so none outlive the screen.
        OkGo.getInstance().cancelTag(this);//退出cancel对应tag的网络请求
        super.onDestroy();
    }

    public void accountLogin(View view) {
        if(!agreeCheckBox.isChecked()) {
            ToastUtils.show("请您勾选确认下方的 同意 《隐私政策》！");
            return;
        }
        Intent intent;
        intent = new Intent();
        intent.setClass(this, AccountLoginActivity.class);
        // The request code 100 is what onActivityResult matches to recognise a finished account
        // login.
        startActivityForResult(intent, 100);//登陆
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//Activity跳转RTL动画
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        switch (requestCode)
        {
            case 100:
                // Any result other than RESULT_OK leaves the user on this screen to try again.
                if(resultCode == RESULT_OK)
                {//登录完成
                    Intent intent = new Intent();
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
                break;
            default:
                break;
        }
    }
    public void weixinLogin(View view) {
        if(!agreeCheckBox.isChecked()) {
            ToastUtils.show("请您勾选确认下方的 同意 《隐私政策》！");
            return;
        }
        // ShareSDK 隐私协议接口
        MobSDK.submitPolicyGrantResult(true, null);

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // A previously valid authorization is removed, so every tap forces a fresh authorization.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Only the user-info action is handled; completion of any other action is ignored.
                if (action == Platform.ACTION_USER_INFOR) {

                    platform.getDb();
                    if (platform.getName().equals(Wechat.NAME)) {
                        //平台 微信
                        res.put("from", "weixin");
                        // The result map is handed to loginHandler, which runs on the main thread
                        // because it was created while the activity was being constructed.
                        Message msg = loginHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = res;
                        loginHandler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                t.printStackTrace();
            }
            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // authorize is called first and showUser second; the user info from showUser is what
        // triggers the login.
        platform.authorize();
        platform.showUser(null);
    }

    /** 用授权得到的微信用户数据登录，然后更新用户信息 */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final HashMap<String, Object> res = (HashMap<String, Object>)msg.obj;
                final UserAccountHelper helper;

                helper = new UserAccountHelper(LoginActivity.this);
                helper.loginWithOauth(res, false, new UserAccountHelper.LoginResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // A code of 0 means the OAuth login succeeded; any other code only shows a
                        // failure toast.
                        if (code == 0) {
                            ToastUtils.show("登录成功，正在更新用户信息...");

                            helper.fetchUserInfo(true, new UserAccountHelper.UserInfoCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    // The caller receives RESULT_OK only after both the login and
                                    // the user-info refresh report code 0.
                                    if (code == 0) {
                                        Intent intent = new Intent();
                                        LoginActivity.this.setResult(RESULT_OK, intent);
                                        LoginActivity.this.finish();
                                    } else {
                                        ToastUtils.show("获取用户信息失败");
                                    }
                                }
                            });
                        }
                        else {
                            ToastUtils.show("登录失败");
                        }
                    }
                });
            }
        }
    };
}
