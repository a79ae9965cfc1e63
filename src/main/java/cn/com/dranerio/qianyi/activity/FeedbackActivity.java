/*
 * Sends the user's feedback text as a POST to the feedback URL, together with the app's version
 * name, and reports the outcome with toasts. A modal progress dialog stays up during the request,
 * and cancelling it aborts requests tagged with this activity. Server replies and network errors
 * both close the dialog through dismiss. Only a reply whose code is 0 closes the screen with
 * RESULT_OK; any other reply leaves the text in place so the user can submit again.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.AppInformation;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：把用户写下的文字提交到服务器
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleText("意见反馈");
        setupBackButton();

        contentInput = (EditText) findViewById(R.id.et_feedback);
        Button submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String text = contentInput.getText().toString().trim();
        // Empty or whitespace-only input is rejected before any network work, and focus goes back
        // to the field.
        if (text.isEmpty()) {
            ToastUtils.show("请填写反馈内容！");
            contentInput.requestFocus();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Touches outside the dialog don't close it, but the back key still cancels it, which runs
        // the listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The request below is tagged with this activity, so this stops the pending
                // submission and any other request carrying the same tag.
                OkGo.getInstance().cancelTag(FeedbackActivity.this);
            }
        });
        progressDialog.setMessage("正在提交...");
        progressDialog.show();

        // The tag links the request to cancelTag above, and NO_CACHE makes every submission go to
        // the server.
        OkGo.<String>post(ConstantUrls.FEEDBACK_URL)
                .tag(this)
                .cacheKey("feedback")
                .cacheMode(CacheMode.NO_CACHE)
                .params("content", text)
                .params("ver", AppInformation.getVersionName(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismiss(progressDialog);
                        // 服务器返回 {"code":0,"msg":"..."}，code 为 0 表示已保存
                        try {
                            JSONObject json = new JSONObject(response.body());
                            ToastUtils.show(json.getString("msg"));
                            // For any other code the server's msg has already been shown; the
                            // screen stays open with the text intact.
                            if (json.getInt("code") == 0) {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that isn't JSON, or that lacks msg or code, ends up here.
                            // When msg exists but code doesn't, its toast has already appeared
                            // before this one.
                            e.printStackTrace();
                            ToastUtils.show("服务器数据错误，提交失败！");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The dialog is closed on failure as well, so the user can press submit
                        // again.
                        dismiss(progressDialog);
                        ToastUtils.show("网络错误，提交失败！");
                    }
                });
    }

    /**
     * Dismisses only while the dialog is showing and its owner activity is still alive, since a
     * callback can arrive after the screen has begun finishing.
     */
    private void dismiss(ProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            Activity ownerActivity = progressDialog.getOwnerActivity();
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
