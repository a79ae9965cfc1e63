/*
 * Signs a user in either with a typed username and password or with OAuth data delivered to
 * loginHandler, then refreshes the profile and returns RESULT_OK. Both paths run the same two-step
 * chain through UserAccountHelper: a login callback with code 0, then fetchUserInfo. Any non-zero
 * code only shows a toast and leaves the screen open. Registration is launched with request code
 * 1; on success, the credentials held by QianyiApplication are filled in and submitted at once.
 * Saved credentials prefill the fields on create.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.domain.UserInfo;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.utils.UserAccountHelper;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;

import java.util.HashMap;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit, passwordEdit;

    /**
     * Built during field initialisation on the thread that creates the activity, so its messages
     * are handled on that thread's looper. Only what == 1 is handled, with obj expected to be the
     * OAuth HashMap; other messages are ignored.
     */
    Handler loginHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                HashMap oauthData = (HashMap) msg.obj;
                final UserAccountHelper userHelper = new UserAccountHelper(AccountLoginActivity.this);
                // Unlike password login, this passes false as the helper's flag; the result chain
                // is otherwise the same.
                userHelper.loginWithOauth(oauthData, false, new UserAccountHelper.LoginResultCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        if (code == 0) {
                            ToastUtils.show("登录成功，正在更新用户信息...");
                            userHelper.fetchUserInfo(true, new UserAccountHelper.UserInfoCallback() {
                                @Override
                                public void onResult(int code, String message) {
                                    if (code == 0) {
                                        Intent data = new Intent();
                                        // The caller learns of success only through RESULT_OK; the
                                        // Intent carries no extras.
                                        setResult(RESULT_OK, data);
                                        finish();
                                    } else {
                                        ToastUtils.show("获取用户信息失败");
                                    }
                                }
                            });
                        } else {
                            ToastUtils.show("登录失败");
                        }
                    }
                });
            }
        }

    };

    /**
     * The view argument is never read, which is why onActivityResult can call login(null).
     */
    public void login(View view) {
        final UserAccountHelper userHelper = new UserAccountHelper(this);
        // Field text is read at call time and passed untrimmed, with true as the flag where the
        // OAuth path passes false.
        userHelper.login(usernameEdit.getText().toString(), passwordEdit.getText().toString(), true, new UserAccountHelper.LoginResultCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    ToastUtils.show("登录成功");
                    userHelper.fetchUserInfo(true, new UserAccountHelper.UserInfoCallback() {
                        @Override
                        public void onResult(int code, String message) {
                            if (code == 0) {
                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtils.show("获取用户信息失败");
                            }
                        }
                    });
                } else {
                    ToastUtils.show("登录失败");
                }
            }
        });
    }

    public void lostpassword(View view) {
        ContentValues data = new ContentValues();
        data.put("Title", "忘记用户名或密码");
        data.put("URL", ConstantUrls.LOST_PASSWORD_URL);
        Utils.openActivity(this, CommonWebPageActivity.class, data);
    }

    public void register(View view) {
        // 显示注册界面
        Intent data = new Intent(this, RegisterActivity.class);
        // Request code 1 is matched in onActivityResult to log in automatically after registering.
        startActivityForResult(data, 1);
    }

    public void weiboLogin(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { // 注册
            if (resultCode == RESULT_OK) {
                // Reads the credentials held by QianyiApplication, shows them in the fields and
                // submits them.
                String username = QianyiApplication.getInstance().getUsername();
                String password = QianyiApplication.getInstance().getPassword();
                usernameEdit.setText(username);
                passwordEdit.setText(password);

                login(null);// 登录
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the three buttons registered in onCreate are routed to their action methods.
        if (v.getId() == R.id.btn_login) {
            login(v);
        } else if (v.getId() == R.id.btn_register) {
            register(v);
        } else if (v.getId() == R.id.btn_lostpassword) {
            lostpassword(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountlogin);
        setupBackButton();

        usernameEdit = (EditText) findViewById(R.id.username);
        // The email-address variation asks for a keyboard suited to account names.
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordEdit = (EditText) findViewById(R.id.password);

        RippleView btnLogin = (RippleView) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        TextView btnRegister = (TextView) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        TextView lostPassword = (TextView) findViewById(R.id.btn_lostpassword);
        lostPassword.setOnClickListener(this);

        String username = QianyiApplication.getInstance().getUsername();
        String password = QianyiApplication.getInstance().getPassword();
        // Falls back to UserInfo's stored credentials only when the application holds no username.
        // In that case the application's password is replaced too, even if it was set.
        if (username == null || username.isEmpty()) {
            UserInfo item = new UserInfo();
            item.loadCredentials();
            username = item.getUsername();
            password = item.getPassword();
        }
        usernameEdit.setText(username);
        passwordEdit.setText(password);

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels OkGo requests tagged with this activity before the base class tears down.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
