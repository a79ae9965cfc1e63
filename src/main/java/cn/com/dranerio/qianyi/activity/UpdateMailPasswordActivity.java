/*
 * Lets the user bind or change the account's email and password. The email field is prefilled from
 * the cached user space, and the save button sends both values through UserAccountHelper. On code
 * 0 the new email is written into the cached user space and saved, then the screen closes with
 * RESULT_OK. Any other code only shows the returned message and leaves the screen open.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.UserAccountHelper;

import com.hjq.toast.ToastUtils;

/**
 * 绑定或修改邮箱和密码，成功后以 RESULT_OK 返回
 */
public class UpdateMailPasswordActivity extends BaseActivity {

    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mail_password);
        setTitleText("邮箱和密码");
        setupBackButton();

        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);

        UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
        if (userSpaceItem != null && userSpaceItem.email != null) {
            emailInput.setText(userSpaceItem.email);
        }

        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Declared final because the result callback below reads it after this method has
        // returned.
        final String email = emailInput.getText().toString().trim();
        // Trimmed like the email, so spaces at either end of the password are dropped before it is
        // sent.
        String password = passwordInput.getText().toString().trim();
        // modifyEmailPassword 遇到空值时直接返回，这里先提示用户
        if (email.isEmpty() || password.isEmpty()) {
            ToastUtils.show("邮箱和密码都不能为空！");
            return;
        }

        new UserAccountHelper(this).modifyEmailPassword(email, password, true, new UserAccountHelper.PasswordResultCallback() {
            @Override
            public void onResult(int code, String message) {
                // The message is shown for every code, success or failure.
                ToastUtils.show(message);
                if (code == 0) {
                    // 用户信息界面按保存的用户数据刷新邮箱的绑定状态
                    UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
                    // With no cached user space the local update is skipped, but the screen still
                    // reports success.
                    if (userSpaceItem != null) {
                        userSpaceItem.email = email;
                        userSpaceItem.save();
                    }
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        });
    }
}
