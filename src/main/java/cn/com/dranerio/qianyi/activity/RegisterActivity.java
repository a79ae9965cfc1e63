/*
 * A user registration screen for an Android app. On creation it wires focus listeners that
 * validate each field when it loses focus and swap its status icon, records the chosen gender from
 * a radio group, and fires a logout request that clears the stored user space, saved password and
 * web cookies. Pressing register runs ordered checks that reuse the same validators, then
 * submitRegistration clears local session state again and posts the form through OkGo. Requests
 * are tagged with the activity, so cancelling either progress dialog cancels them. The server
 * reply is reduced to a result word, and "registered" finishes the screen with RESULT_OK.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.DictTemplates;

import com.activeandroid.query.Delete;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private EditText emailInput;
    private EditText usernameInput;
    private EditText passwordInput;
     private EditText confirmPasswordInput;
    private ImageView emailIcon;
    private ImageView usernameIcon;
    private ImageView passwordIcon;
    private ImageView confirmPasswordIcon;
   private CheckBox agreeCheckBox;
    RadioGroup sexGroup;
    RadioButton maleButton ;
    RadioButton  femaleButton;
    /**
     * Stays null until one of the two radio buttons is checked, and register refuses to submit
     * while it is null. The listener sets "1" for male and "2" for female, and the value is sent
     * as the sex parameter.
     */
    private String gender = null;
    private  String formHash = null;
    /**
     * Written by checkUsername, by the username focus listener, and cleared after an empty or
     * failing server reply. register requires it to be true, so a valid name only counts after the
     * username field has lost focus with text that passed checkUsername.
     */
    private  boolean usernameValid = false;
    private  boolean passwordValid = false;
    private  boolean confirmPasswordValid = false;
    private  boolean emailValid = false;


    /**
     * Compares the raw, untrimmed text of both fields. On a mismatch it marks both icons as
     * errors. On a match it delegates to checkPassword, so the length rule applies too. For
     * example, "abc" against "abd" fails with the mismatch toast, while "ab" typed twice passes
     * the comparison but fails checkPassword, and both icons turn to errors.
     */
    private boolean checkConfirmPassword (){
        if (passwordInput.getText().toString().compareTo(confirmPasswordInput.getText().toString()) != 0) {
            Toast.makeText(this,"两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
            confirmPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
            return false;
        }else {
            if (checkPassword()) {
                confirmPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_ok));
                return true;
            } else {
                passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
                confirmPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
               return false;
            }
        }
    }

    private boolean checkEmail (){
        String emailToCheck = emailInput.getText().toString();

        Pattern pattern = Pattern.compile(
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = pattern.matcher(emailToCheck);

        if (m.matches()) {
            emailIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_email_ok));
            return true;
        } else {
            emailIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_email_error));
            Toast.makeText(RegisterActivity.this, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Length is counted on the untrimmed field text, and 3 to 16 characters inclusive pass. For
     * example, "ab" (2) fails the first test and a 17-character entry fails the second. Each
     * failure shows its own toast and the error icon.
     */
    private boolean checkPassword() {
        String password = passwordInput.getText().toString();
            if (password.length() < 3) {
                Toast.makeText(this, "密码长度应大于3个字母", Toast.LENGTH_SHORT).show();
                passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
                return false;
            }
            if (password.length() > 16) {
                Toast.makeText(this, "密码不能超过16个字母", Toast.LENGTH_SHORT).show();
                passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_error));
                return false;
            }
            passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_ok));
            return true;
    }


    /**
     * Besides returning the result, this also writes usernameValid on the length paths, so calling
     * it from register's checks or the focus listener keeps the flag current. The empty case
     * returns false without touching the flag, and the focus listener assigns the result anyway.
     */
    private boolean checkUsername() {
        String username = usernameInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
            usernameIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_error));
            return false;
        }
        // The allowed range is 3 to 15 characters inclusive. "ab" fails, a 15-character name
        // passes and a 16-character name fails.
        if (username.length() > 15 || username.length() < 3) {
            Toast.makeText(this, "用户名长度应为3-15个字符！", Toast.LENGTH_SHORT).show();
            usernameIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_error));
            usernameValid = false;
            return false;

        }
        usernameIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_ok));
        usernameValid = true;
        return true;
    }

    /**
     * Called only by register after all checks pass. It first repeats the same local sign-out that
     * prepareSession performs on success. It then sends the form only if the trimmed username and
     * password are non-empty, which register has already guaranteed.
     */
    private  void submitRegistration(){
        // Read before the table is cleared, so the previous user name can still be saved with an
        // empty password afterwards.
        UserSpaceItem currentUserSpace = QianyiApplication.getInstance().getUserSpace();
        new Delete().from(UserSpaceItem.class).execute();
        QianyiApplication.getInstance().setUserSpace(null);
        QianyiApplication.getInstance().saveCredentials(
                null != currentUserSpace ? currentUserSpace.userName : "", "");
        CookieBridge.clearWebCookies(RegisterActivity.this);

        String email = emailInput.getText().toString().trim();
        String username = usernameInput.getText().toString().trim() ;
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        //提交注册信息
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

            // The cancel listener cancels every OkGo request tagged with this activity, which
            // matches the tag set on the post below.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOwnerActivity(RegisterActivity.this );
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    OkGo.getInstance().cancelTag(RegisterActivity.this);
                }
            });
            progressDialog.setMessage("正在注册...");
            progressDialog.show();

            // By this point register has confirmed that the trimmed password equals the trimmed
            // confirmation, so sending the password as password2 carries the same value. gender is
            // non-null because register checked it. NO_CACHE makes every press reach the server.
            OkGo.<String>post(   ConstantUrls.REGISTER_URL)
                    .tag(this)
                    .cacheKey("Register")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("seccode", "crm3", new boolean[0])
                    .params("username", username, new boolean[0])
                    .params("password", password, new boolean[0])
                    .params("password2", password, new boolean[0])
                    .params("email", email, new boolean[0])
                    .params("sex", gender, new boolean[0])
                    .params("accede", "1",  new boolean[0])
                    .params("registersubmit", "注册新用户", new boolean[0])
                    .params("formhash", "01d745e9", new boolean[0])
                    .params("ver", AppInformation.getVersionName(RegisterActivity.this),new boolean[0])
                    .execute(new   StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String html = response.body();
                            // The dialog is dismissed only while it is still showing and its owner
                            // activity is not finishing, so a reply that arrives after the user
                            // has left does not act on a dialog whose window is going away.
                            if (null != progressDialog && progressDialog.isShowing()) {
                                Activity ownerActivity = progressDialog.getOwnerActivity();
                                if (null != ownerActivity && !ownerActivity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                // A null or blank body is treated as a failure. It falls through
                                // to the username reset below.
                                if ((null == html) || (html.trim().equals(""))) {


                                    Toast.makeText(RegisterActivity.this, "遇到错误，注册失败！", Toast.LENGTH_SHORT).show();
                                }else {

                                    // Only a case-insensitive "registered" counts as success. Any
                                    // other word is turned into a message by describeResult, and
                                    // unknown words are shown unchanged.
                                    String resultText = DictTemplates.htmlToText(html);
                                    if(0 == resultText.compareToIgnoreCase("registered")) {
                                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                        // The new name and password are stored so the caller can
                                        // use them. setResult with RESULT_OK tells the activity
                                        // that started this one that registration succeeded.
                                        QianyiApplication.getInstance().saveCredentials(username, password);

                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        return;
                                    }else {
                                        Toast.makeText(RegisterActivity.this, describeResult(resultText), Toast.LENGTH_SHORT).show();
                                        // Both result branches return, so the username reset below
                                        // runs only for an empty body or a thrown exception.
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(RegisterActivity.this, "遇到错误，注册失败！", Toast.LENGTH_SHORT).show();
                            }
                             //注册失败的话，那么用户名应该是失效的，因为可能已经被注册
                            usernameIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_account_error));
                            // Once this is cleared, register rejects further presses until the
                            // username field loses focus again and checkUsername passes.
                            usernameValid = false;
                        }
                        @Override
                        public void onError(Response<String> response) {
                            // On a network failure only the dialog and a toast are handled, and
                            // usernameValid keeps its value.
                            super.onError(response);
                            if (null != progressDialog && progressDialog.isShowing()) {
                                Activity ownerActivity = progressDialog.getOwnerActivity();
                                if (null != ownerActivity && !ownerActivity.isFinishing())
                                progressDialog.dismiss();
                            }
                            Toast.makeText(RegisterActivity.this, "网络错误，注册失败！", Toast.LENGTH_SHORT).show();
                        }
                    });

        }

    }


     /**
      * Matches are case-insensitive. For example, "USER_NAME_ALREADY_EXISTS" maps to the "user
      * name already exists" message. Both email_has_been_registered and regip_has_been_registered
      * map to the same text. Any word not listed is returned as-is, so the raw server word is
      * shown.
      */
     private  String describeResult(String resultWord){
        if (resultWord.compareToIgnoreCase("do_success") == 0 ) {
            return "您已注册!";
        }else if (resultWord.compareToIgnoreCase("not_open_registration") == 0){
            return "系统暂时关闭了注册功能!";
        }else if (resultWord.compareToIgnoreCase("not_open_registration_invite") == 0){
            return "系统暂时没有开启邀请注册!";
        }else if (resultWord.compareToIgnoreCase("registered") == 0){
            return "注册成功!";
        }else if (resultWord.compareToIgnoreCase("incorrect_code") == 0){
            return "验证码错误!";
        }else if (resultWord.compareToIgnoreCase("system_error") == 0){
            return "系统错误!";
        }else if (resultWord.compareToIgnoreCase("password_inconsistency") == 0){
            return "密码不一致!";
        }else if (resultWord.compareToIgnoreCase("profile_passwd_illegal") == 0){
            return "密码不合法!";
        }else if (resultWord.compareToIgnoreCase("email_format_is_wrong") == 0){
            return "邮箱格式不正确!";
        }else if (resultWord.compareToIgnoreCase("email_has_been_registered") == 0){
            return "邮箱已被注册，请使用其他邮箱地址注册!";
        }else if (resultWord.compareToIgnoreCase("regip_has_been_registered") == 0){
            return "邮箱已被注册，请使用其他邮箱地址注册!";
        }else if (resultWord.compareToIgnoreCase("user_name_is_not_legitimate") == 0){
            return "用户名不合法!";
        }else if (resultWord.compareToIgnoreCase("include_not_registered_words") == 0){
            return "用户名包含敏感词汇!";
        }else if (resultWord.compareToIgnoreCase("user_name_already_exists") == 0){
            return "用户名已存在!";
        }else if (resultWord.compareToIgnoreCase("email_not_registered") == 0){
            return "邮箱未注册!";
        }else if (resultWord.compareToIgnoreCase("register_error") == 0){
            return "注册错误!";
        }else if (resultWord.compareToIgnoreCase("succeed") == 0) {
            return "注册成功!";
        }
        return resultWord;
    }

    /**
     * 打开隐私协议条款页面
     * @param view 传入的视图
     */
    public void accede (View view) {

        // WeixinBlogActivity receives its page title and address through the "Title" and "URL"
        // keys.
        ContentValues values = new ContentValues();
        values.put( "Title", "隐私协议条款");
        values.put("URL", ConstantUrls.PRIVACY_POLICY_URL);
        Utils.startActivityWithValues( this,   WeixinBlogActivity.class, values);
    }

    public void back(View view) {
        finish();
    }
    /**
     * 请求注销地址，成功后清除本地用户信息与 cookies
     */
    public void prepareSession() {
         // This dialog has no owner set and is dismissed directly in both callbacks. Because it
         // shares the activity tag with the registration request, cancelling it also cancels any
         // registration request still in flight.
         ProgressDialog prepareDialog = new ProgressDialog(this);
         prepareDialog.setCanceledOnTouchOutside(false);
         prepareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OkGo.getInstance().cancelTag(RegisterActivity.this);
            }
        });
         prepareDialog.setMessage("正在预处理...");
         prepareDialog.show();

        // Local state is cleared only when this request succeeds. On an error, the stored user
        // space and cookies are left as they were.
        OkGo.<String>get(  ConstantUrls.LOGOUT_URL)
                .tag(this)
                .cacheKey("logout")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new  StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String html = response.body();
                        prepareDialog.dismiss();

                        // This uses the same clearing sequence as the start of submitRegistration:
                        // keep the old user name, delete all UserSpaceItem rows, drop the
                        // in-memory user space, blank the saved password and clear web cookies.
                        UserSpaceItem currentUserSpace = QianyiApplication.getInstance().getUserSpace();
                        new Delete().from(UserSpaceItem.class).execute();
                        QianyiApplication.getInstance().setUserSpace(null);
                        QianyiApplication.getInstance().saveCredentials(null != currentUserSpace ? currentUserSpace.userName : "", "");
                        CookieBridge.clearWebCookies(RegisterActivity.this);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        prepareDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, "预处理失败,请检查网络连接!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be looked up before the listeners below use it, and prepareSession runs
        // last once the screen is built.
        setContentView(R.layout.activity_register);

        emailInput = (EditText) findViewById(R.id.email);
        // The email input type gives the field an email-oriented keyboard.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText)findViewById(R.id.confirm_password);
        emailIcon = (ImageView) findViewById(R.id.iv_email);
        usernameIcon = (ImageView) findViewById(R.id.iv_username);
        passwordIcon = (ImageView) findViewById(R.id.iv_password);
        confirmPasswordIcon =  (ImageView)findViewById(R.id.iv_password2);

        sexGroup = (RadioGroup) findViewById(R.id.sex);
        maleButton = (RadioButton)findViewById(R.id.male);
        femaleButton = (RadioButton)findViewById(R.id.female);
        agreeCheckBox = (CheckBox)findViewById(R.id.agree);

        //设置监听事件
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the two known button ids change gender. Any other checked id leaves the
                // previous value in place.
                if (checkedId == maleButton.getId()) {
                    gender = "1";
                    Toast.makeText(RegisterActivity.this, "男", Toast.LENGTH_LONG).show();
                }
                if (checkedId == femaleButton.getId()) {
                    gender = "2";
                    Toast.makeText(RegisterActivity.this, "女", Toast.LENGTH_LONG).show();
                }
            }
        });
        setupBackButton();
        setTitleText("用户注册");


        // Each field's listener follows the same pattern: leaving the field runs its validator,
        // stores the result in the matching flag and shows the ok or error icon, and entering the
        // field resets the icon to the neutral drawable.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    usernameValid = checkUsername();
                } else {
                    usernameIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_account));
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    passwordValid = checkPassword();
                } else {
                    passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd));
                }
            }
        });

        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    confirmPasswordValid = checkConfirmPassword();
                } else {
                    confirmPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd));
                }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    emailValid = checkEmail();
                } else {
                    emailIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_email));
                }
            }
        });


        // This runs on every creation, including recreation after a configuration change, so a
        // logout request is sent each time the screen is built.
        prepareSession();

    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, sometimes
     * moving focus to the offending field. The emptiness checks use trimmed text, while
     * checkPassword, checkConfirmPassword and checkEmail read the raw field text.
     */
    public void register(View view) {
         String email = emailInput.getText().toString().trim();
         String username = usernameInput.getText().toString().trim();
         String password = passwordInput.getText().toString().trim();
         String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if ( !agreeCheckBox.isChecked()) {
            Toast.makeText(this,"请您勾选确认下方的 同意 《隐私政策》！", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(email) ) {
            Toast.makeText(this, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
            emailInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(username) ) {
            Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
            usernameInput.requestFocus();
            return;
        }
        if (username.length() > 15) {
            Toast.makeText(this, "用户名不能超过 16 个字符！", Toast.LENGTH_SHORT).show();
            usernameInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password) ) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(confirmPassword) ) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
            confirmPasswordInput.requestFocus();
            return;
        }

        // A case-sensitive comparison of the trimmed values. "Abc" and "abc" are treated as
        // different.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (gender == null) {
            Toast.makeText(this, "请选择您的性别！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the username relies on its stored flag, so the 3–15 length rule from checkUsername
        // is enforced here through usernameValid rather than by calling checkUsername again.
        if (!usernameValid) {
            Toast.makeText(this, "用户名无效！", Toast.LENGTH_SHORT).show();
            usernameInput.requestFocus();
            return;
        }

        // The password, confirmation and email validators are re-run here instead of reading their
        // flags. Each one shows its own toast and icon when it fails.
        if (!checkPassword()) {
            return;
        }

        if (!checkConfirmPassword()) {
            return;
        }

        if (!checkEmail()) {
            return;
        }

        submitRegistration(  );

    }
    public void service(View view) {

        // Opens the same WeixinBlogActivity as accede, with the service terms title and URL passed
        // under the same "Title" and "URL" keys.
        ContentValues values = new ContentValues();
        values.put(  "Title", "服务条款");
        values.put("URL", ConstantUrls.SERVICE_TERMS_URL );
        Utils.startActivityWithValues( this,   WeixinBlogActivity.class, values);
    }

}
