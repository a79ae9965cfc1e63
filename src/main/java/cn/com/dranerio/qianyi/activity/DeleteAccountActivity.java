/*
 * Deletes the signed-in account once the user types the confirmation word "删除". The delete handler
 * sends a GET to the delete-account URL through OkGo while a cancelable progress dialog is shown.
 * Only a reply containing "do_success" counts as success. Then the stored UserSpaceItem rows, the
 * in-memory user space, the saved second credential and the web cookies are cleared, and the
 * activity finishes with RESULT_OK. The cancel handler finishes with RESULT_CANCELED and sends no
 * request.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.CookieBridge;

import com.activeandroid.query.Delete;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Holds the confirmation word, which must match exactly before any request is sent.
     */
    private EditText confirmInput;

    /**
     * 取消按钮
     */
    public void onBtnCancel(View v) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * 删除账户按钮
     */
    public void onBtnDeleteAccount(View v) {
        // compareTo needs an exact match with no trimming, so " 删除" with a leading space is
        // rejected.
        if (confirmInput.getText().toString().compareTo("删除") != 0) {
            ToastUtils.show("请先在输入框内输入'删除'两个字！");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // 点击对话框外部时不关闭
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置对话框的所属Activity
        progressDialog.setOwnerActivity(this);
        // The request is tagged with this activity, so cancelling the dialog aborts it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(DeleteAccountActivity.this);
            }
        });
        progressDialog.setMessage("正在注销账号...");
        progressDialog.show();

        // NO_CACHE makes every attempt reach the server.
        GetRequest<String> request = OkGo.<String>get(ConstantUrls.DELETE_ACCOUNT_URL)
                .tag(this)
                .cacheKey("logout")
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            /**
             * 网络获取失败回调
             */
            public void onError(Response<String> response) {
                super.onError(response);
                // The dialog is dismissed only when its activity is still alive.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                ToastUtils.show("注销账号失败,请检查网络连接!");
            }

            public void onSuccess(Response<String> response) {
                String htmlText = response.body();
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && ownerActivity.isFinishing() == false) {
                        progressDialog.dismiss();
                    }
                }
                // Only do_success means the account is gone; any other word (to_login for an
                // expired session) keeps the account and the local data.
                if (htmlText == null || !htmlText.contains("do_success")) {
                    ToastUtils.show("注销账号失败!");
                    return;
                }

                // The user space is read before it is cleared, so the user name is still available
                // below.
                UserSpaceItem userSpace = QianyiApplication.getInstance().getUserSpace();
                // A Delete with no where clause removes every UserSpaceItem row.
                new Delete().from(UserSpaceItem.class).execute();
                QianyiApplication.getInstance().setUserSpace(null);
                String name = "";
                if (userSpace != null) {
                    name = userSpace.userName;
                }
                // Keeps the user name and stores an empty second value. The name is "" when no
                // user space was loaded.
                QianyiApplication.getInstance().saveCredentials(name, "");
                // Clearing web cookies keeps web pages from using the deleted session.
                CookieBridge.clearWebCookies(DeleteAccountActivity.this);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deleteaccount);
        setTitleText("注销并删除账户");
        setupBackButton();

        confirmInput = (EditText) findViewById(R.id.etConform);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
